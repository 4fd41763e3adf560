/*
 * Splits a bitmap into square OpenGL textures of tex_size pixels, in which neighbouring tiles
 * share one pixel row or column. It reuses one pixel buffer for every tile and uploads each tile
 * through the activity's createTexture. It then passes the texture ids and the tile grid to
 * splitBitmap. For a 90-degree rotation, each tile is turned a quarter turn before upload, and the
 * width and height are swapped.
 */
package com.sydetro.photoeditor;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class BitmapToTextures {
	
	
	public static final int KTexSize = 512;	
    public static void splitImage(PhotoEditorActivity context, GL10 gl, Bitmap bmp, ImageOptions opt) {
        splitImage(context, gl, bmp, opt, KTexSize);
    }
	
	public static void splitImage(
			PhotoEditorActivity context,
            GL10 gl,
            Bitmap bmp,
            ImageOptions opt,
			int tex_size) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // Neighbouring tiles overlap by one pixel
        int texNumW = w % (tex_size - 1) > 0 ? w / (tex_size - 1) + 1 : w / (tex_size - 1);
        // Tiles advance by tex_size-1 pixels. For example, with tex_size 512: a height of 1000
        // gives 1000/511+1 = 2 rows, a height of 511 gives 1 row, and a height of 1022 gives
        // exactly 2.
        int texNumH = h % (tex_size - 1) > 0 ? h / (tex_size - 1) + 1 : h / (tex_size - 1);

        // Holds one texture id per tile.
        int[] texArr = new int[texNumW*texNumH];

        // The buffer is sized from the class constant, not the parameter. A tex_size larger than
        // 512 would overflow it.
        IntBuffer ib = IntBuffer.allocate(BitmapToTextures.KTexSize * BitmapToTextures.KTexSize);

        // k is the upload order in the rotated branch, which walks columns left to right and rows
        // bottom to top.
        int k = 0;
        int texture = 0;

        if(opt.rotation == 90 ) {
            // offset_y is the height of the top, short tile row. For example, with h 1000 and
            // tex_size 512: 512-(1022-1000+1) = 489. Row 0 copies 489 rows from y 0, and row 1
            // copies 512 rows from y 488, ending at 1000.
            int offset_y = tex_size - ((tex_size-1)*texNumH - h + 1);
            for(int i = 0; i < texNumW; i++) {

                for(int j = texNumH-1; j >= 0; j--) {
                    int x = i * (tex_size-1);
                    int y = j == 0 ? 0 : offset_y + (j-1)*(tex_size-1) - 1;

                    // For the top row, pixels start (tex_size-offset_y) rows into the buffer, so
                    // the short strip sits at the bottom of the tile. That is 23 rows in the
                    // example above.
                    int Ofs = j == 0 ? (tex_size - offset_y) * tex_size :0;
                    // Full width except in the last column. For example, with w 1000 and i 1:
                    // 512-(1022-1000+1) = 489 pixels from x 511, ending at 1000.
                    int draw_picture_size_x = (i+1) * (tex_size-1) < w ? tex_size : tex_size - (((i+1) * (tex_size-1) - w) + 1);
                    int draw_picture_size_y = j == 0 ? offset_y : tex_size;

                    ib.clear();
                    // The stride is KTexSize, so each tile row starts at a multiple of 512 in the
                    // buffer. clear() only resets position and limit, and pixels from earlier
                    // tiles stay wherever this copy does not write.
                    bmp.getPixels(ib.array(), 0, BitmapToTextures.KTexSize, x, y, draw_picture_size_x, draw_picture_size_y);
                    ib.clear();
                    bmp.getPixels(ib.array(), Ofs, BitmapToTextures.KTexSize, x, y, draw_picture_size_x, draw_picture_size_y);

                    // The tile is rotated in place before upload, so each texture holds the turned
                    // pixels.
                    rotateArray(ib, tex_size);
                    texture = context.createTexture(ib.array(), tex_size,tex_size);
                    texArr[k] = texture;
                    k++;
                }
            }
            // The rotated image is h wide and w high, so the sizes and tile counts are passed
            // swapped.
            context.splitBitmap(texArr, h, w,  texNumH, texNumW, tex_size,false);
        }
        else {
            // Tiles go row by row. In the last row and column, a partial tile is copied into the
            // top-left corner of the buffer.
            for(int j = 0; j < texNumH; j++) {

                for(int i = 0; i < texNumW; i++) {
                    int x = i * (tex_size-1);
                    int y = j * (tex_size-1);
                    int draw_picture_size_x = (i+1) * (tex_size-1) < w ? tex_size : tex_size - (((i+1) * (tex_size-1) - w) + 1);
                    int draw_picture_size_y = (j+1) * (tex_size-1) < h ? tex_size : tex_size - (((j+1) * (tex_size-1) - h) + 1);

                    ib.clear();
                    bmp.getPixels(ib.array(), 0, BitmapToTextures.KTexSize, x, y, draw_picture_size_x, draw_picture_size_y);

                    texture = context.createTexture(ib.array(), tex_size,tex_size);
                    // Row-major order: tile (i, j) is stored at j*texNumW+i.
                    texArr[j * texNumW + i] = texture;
                }
            }
            context.splitBitmap(texArr, w, h, texNumW, texNumH, tex_size,false);
        }
	}
	
	// Rotates the square pixel block a quarter turn in place
	private static void rotateArray( IntBuffer ib, int tex_size) {
		int i, j;
        int x,y;
		// Each step cycles four pixels, one per quadrant, so that source (x, y) ends at
		// (tex_size-1-y, x). The top-left corner moves to the top-right, which is clockwise with y
		// pointing down. Every pixel is covered only when tex_size is even, which holds for 512.
		for (i = 0; i < tex_size/2; i++) {
			for (j = 0; j < tex_size/2; j++) {
                x = j; y = i;
                int tmp1 = y*tex_size+x;
                x = tex_size - 1 - y; y = j;
				int tmp2 = y*tex_size+x;
                x = tex_size - 1 - j; y = tex_size - 1 - i;
				int tmp3 = y*tex_size+x;
                x = i; y = tex_size - 1 - j;
				int tmp4 = y*tex_size+x;
				int a = ib.array()[tmp1];

				ib.array()[tmp1] = ib.array()[tmp4];
				ib.array()[tmp4] = ib.array()[tmp3];
				ib.array()[tmp3] = ib.array()[tmp2];
				ib.array()[tmp2] = a;
			}
		}
	}
	
}

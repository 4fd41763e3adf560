/*
 * Wraps the platform face detector to return integer boxes for faces, or for eyes, in a bitmap.
 * Each public path builds a detector sized to the image and runs it once. It then turns each
 * face's eye mid-point, eye distance and in-plane rotation into boxes: one per face, or a left and
 * right eye box per face. With DEBUG on, it writes the input and an annotated copy as PNGs to the
 * save folder. The copy has red face outlines and green eye outlines.
 */
package com.sydetro.touchretouch4.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;

import com.sydetro.photoeditor.SystemOperations;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class AndroidFaceDetector {
    /**
     * Default cap on detected faces for the single-argument overloads.
     */
    public static final int MAX_FACES = 10;
    private static final boolean DEBUG = false;

    private static void saveBitmap(Bitmap image, String nameSource) {
    	try {
            String path = SystemOperations.getSaveFolderPath(null);

            // The file is written to the save folder as name + ".png". Any failure is only
            // printed.
            OutputStream os = new FileOutputStream(path + "/" + nameSource + ".png");
			image.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Rect[] findFaces(Bitmap image) {
		// Uses the default cap of 10 faces.
		return findFaces(image, MAX_FACES);
	}
	
	public static Rect[] findEyes(Bitmap image) {
		return findEyes(image, MAX_FACES);
	}
	
	public static Rect[] findFaces(Bitmap image, final int max_faces) {
        int w = image.getWidth();
        int h = image.getHeight();

        Bitmap b = null;
        Canvas canvas = null;

        if (DEBUG) {
            saveBitmap(image, "FindFacesInput");
            b = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(b);
            canvas.drawBitmap(image, 0, 0, null);
        }
        // These paints are drawn with only when DEBUG is on.
        Paint faces_paint = new Paint();
        faces_paint.setStyle(Paint.Style.STROKE);
        faces_paint.setColor(Color.RED);

        Paint eyes_paint = new Paint();
        eyes_paint.setStyle(Paint.Style.STROKE);
        eyes_paint.setColor(Color.GREEN);

        // The detector's size must match the image. The platform detector expects an RGB_565
        // bitmap. findFaces fills slots 0 to count-1 of the array.
        FaceDetector fd = new FaceDetector(w, h, max_faces);
        FaceDetector.Face[] faces = new FaceDetector.Face[max_faces];
        int count = fd.findFaces(image, faces);

        // One box per detected face; with no faces the result is an empty array.
        Rect[] rects = new Rect[count];

        for (int i = 0; i < count; ++i) {
        	rects[i] = getFaceRect(faces[i]);
            if (DEBUG) {
                Rect r = getFaceRect(faces[i]);
                EyesRects eyes = getEyesRects(faces[i]);
                canvas.drawRect(r, faces_paint);
                canvas.drawRect(eyes.left, eyes_paint);
                canvas.drawRect(eyes.right, eyes_paint);
            }
        }
        if (DEBUG) {
            saveBitmap(b, "FacesDetected");
            b.recycle();
        }
        return rects;
	}
	
	public static Rect[] findEyes(Bitmap image, int max_faces) {
        int w = image.getWidth();
        int h = image.getHeight();

        Bitmap b = null;
        Canvas canvas = null;

        if (DEBUG) {
            saveBitmap(image, "FindEyesInput");
            b = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(b);
            canvas.drawBitmap(image, 0, 0, null);
        }
        Paint faces_paint = new Paint();
        faces_paint.setStyle(Paint.Style.STROKE);
        faces_paint.setColor(Color.RED);

        Paint eyes_paint = new Paint();
        eyes_paint.setStyle(Paint.Style.STROKE);
        eyes_paint.setColor(Color.GREEN);

        FaceDetector fd = new FaceDetector(w, h, max_faces);
        FaceDetector.Face[] faces = new FaceDetector.Face[max_faces];
        int count = fd.findFaces(image, faces);

        // Two entries per face: face i's left eye is at 2i and its right eye at 2i+1, so 3 faces
        // give 6 boxes.
        Rect[] rects = new Rect[count * 2];

		for (int i = 0; i < count; ++i) {
			final EyesRects eyes = getEyesRects(faces[i]);
			rects[i * 2 + 0] = eyes.left;
			rects[i * 2 + 1] = eyes.right;
            if (DEBUG) {
                Rect r = getFaceRect(faces[i]);
                canvas.drawRect(r, faces_paint);
                canvas.drawRect(eyes.left, eyes_paint);
                canvas.drawRect(eyes.right, eyes_paint);
            }
		}
        if (DEBUG) {
            saveBitmap(b, "EyesDetected");
            b.recycle();
        }

		return rects;
	}
	
	private static Rect floatRectToIntRect(RectF rect) {
		// The casts truncate toward zero, so 10.7 becomes 10 and -0.5 becomes 0.
		return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
	}

	private static Rect getFaceRect(FaceDetector.Face face) {
        PointF mid_point = new PointF();
        face.getMidPoint(mid_point);

        float eye_distance = face.eyesDistance();
        // The box is 3.5 eye distances wide and starts one eye distance above the eyes. With
        // mid-point (200,150) and eye distance 40, it spans x 130 to 270 and y 110 to 250.
        float face_width = 3.5f * eye_distance;
        float face_height = face_width;

        float left = mid_point.x - face_width/2;
        float right = mid_point.x + face_width/2;
        float top = mid_point.y - eye_distance;
        float bottom = top + face_height;

        RectF rect = new RectF(left, top, right, bottom);

        final float pose_z = face.pose(FaceDetector.Face.EULER_Z);
		Matrix mat = new Matrix();
		// The box is rotated by the roll angle about the eye mid-point. mapRect keeps the
		// axis-aligned bounds of the rotated box, so a tilted face gets a larger box; a 140 square
		// at 45° becomes about 198 wide.
		mat.postRotate(pose_z, mid_point.x, mid_point.y);
		mat.mapRect(rect);

		return floatRectToIntRect(rect);
	}
	
	/**
	 * Holder for one face's pair of eye boxes.
	 */
	private static class EyesRects {
		public Rect left;
		public Rect right;
	}
	
	private static RectF createRect(float x, float y, float r) {
		// Square with half-side r, centred at (x, y).
		return new RectF(x - r, y - r, x + r, y + r);
	}
	
	private static EyesRects getEyesRects(FaceDetector.Face face) {
		final float pose_z = face.pose(FaceDetector.Face.EULER_Z);

        PointF mid_point = new PointF();
        face.getMidPoint(mid_point);
        float eye_distance = face.eyesDistance();
        // Each eye is a square of side 0.4 eye distances, centred half an eye distance either side
        // of the mid-point. With mid (200,150) and distance 40, the left eye spans x 172 to 188
        // and y 142 to 158.
        float eye_radius = eye_distance / 5;

		RectF left = createRect(mid_point.x - eye_distance/2, mid_point.y, eye_radius);
		RectF right = createRect(mid_point.x + eye_distance/2, mid_point.y, eye_radius);
		
		Matrix matrix = new Matrix();
		// Rotating both boxes about the mid-point moves the eye centres along the head tilt. Each
		// box becomes the bounds of its rotated square.
		matrix.postRotate(pose_z, mid_point.x, mid_point.y);
		matrix.mapRect(left);
		matrix.mapRect(right);

		EyesRects eyes = new EyesRects();

		eyes.left = floatRectToIntRect(left);
		eyes.right = floatRectToIntRect(right);
		
		return eyes;
	}		
}

/*
 * A closed set of action tokens built as a type-safe enumeration: the class is final, its
 * constructor is private, and the only instances created are the public static final constants
 * declared here. Each constant receives an integer id from a shared static counter while class
 * initialization constructs it, so ids run 0, 1, 2 and upward in declaration order, from KNoAction
 * at 0 to KSwapLayers at 238. No other instances can be made and equals is not overridden, so two
 * references name the same action exactly when they are the same object. getId exposes the
 * matching number.
 */
package com.sydetro.photoeditor.enums;

/**
 * Final, with only a private constructor, so no subclass or outside code can create further values
 * and == between two tokens is a full equality test; a new action is added only by declaring
 * another constant here.
 */
public final class PEAction {
    /**
     * First instance built during class initialization, so it takes id 0; static initializers run
     * in the order written, and that order alone decides every id below.
     */
    public static final PEAction KNoAction = new PEAction();
    public static final PEAction KChooseActiveMenu = new PEAction();
    public static final PEAction KChooseOpenMenu = new PEAction();
    public static final PEAction KChooseSaveMenu = new PEAction();
    public static final PEAction KChooseSettingsMenu = new PEAction();
    public static final PEAction KChooseAboutMenu = new PEAction();
    /**
     * Id 6: the number is simply how many constants come before it, not a value chosen for this
     * action, so inserting a constant anywhere above it turns it into 7.
     */
    public static final PEAction KGetInterfaceParameter = new PEAction();
    public static final PEAction KSetMainMenuVisible = new PEAction();
    public static final PEAction KGetMainMenuRadius = new PEAction();
    /**
     * Because these tokens are objects and getId is not a compile-time constant, a Java switch
     * cannot use them as case labels, so telling actions apart takes == comparisons or chains of
     * if tests. Worked id for this one: 9.
     */
    public static final PEAction KApplyChanges = new PEAction();
    public static final PEAction KCancelChanges = new PEAction();
    public static final PEAction KResetParams = new PEAction();
    public static final PEAction KAfterApplyChanges = new PEAction();
    public static final PEAction KSetApplyButtonVisible = new PEAction();
    public static final PEAction KShowResetButton = new PEAction();
    /**
     * Setter and getter tokens are unrelated instances with neighbouring ids, 15 here and 16 for
     * KGetEditTool; nothing in this class ties a pair together, so each must be matched on its
     * own.
     */
    public static final PEAction KSetEditTool = new PEAction();
    public static final PEAction KGetEditTool = new PEAction();
    public static final PEAction KSetBrushSize = new PEAction();
    public static final PEAction KGetBrushSize = new PEAction();
    public static final PEAction KSetTapSize = new PEAction();
    public static final PEAction KGetTapSize = new PEAction();
    public static final PEAction KSetBrushSmoothness = new PEAction();
    /**
     * Ids follow list position, not topic: this getter lands at 22, between KSetBrushSmoothness at
     * 21 and KGetBrushSmoothness at 23.
     */
    public static final PEAction KGetBrushOpacity = new PEAction();
    public static final PEAction KGetBrushSmoothness = new PEAction();
    public static final PEAction KGetCloneStampMirror = new PEAction();
    public static final PEAction KGetCloneStampMask = new PEAction();
    public static final PEAction KSetCloneStampMask = new PEAction();
    public static final PEAction KSetCloneStampMirroring = new PEAction();
    public static final PEAction KSetCloningMode = new PEAction();
    public static final PEAction KGetCloningMode = new PEAction();
    public static final PEAction KCenterSourceArea = new PEAction();
    public static final PEAction KClearBrushSelection = new PEAction();
    public static final PEAction KGetHasSelection = new PEAction();
    public static final PEAction KGetMaxBrushSize = new PEAction();
    public static final PEAction KEditToolChanged = new PEAction();
    public static final PEAction KSetRetouchMode = new PEAction();
    public static final PEAction KGetRetouchMode = new PEAction();
    public static final PEAction KProcessRetouch = new PEAction();
    public static final PEAction KOnRetouchComplete = new PEAction();
    public static final PEAction KTapRetouch = new PEAction();
    public static final PEAction KTerminateProcessingAlgorithm = new PEAction();
    public static final PEAction KImageProcessingDone = new PEAction();
    public static final PEAction KProcessAnticropPrepareDataInBackground = new PEAction();
    public static final PEAction KProcessAnticropInBackground = new PEAction();
    public static final PEAction KAnticropUpdateTextures = new PEAction();
    public static final PEAction KStopAnticropThreads = new PEAction();
    public static final PEAction KRestoreOriginal = new PEAction();
    public static final PEAction KSetRenderMessageVisible = new PEAction();
    /**
     * Id 48. A token carries only its id, so any data that goes with an action has to be held
     * somewhere other than this class.
     */
    public static final PEAction KNotifyProgress = new PEAction();
    public static final PEAction KCroppingInAction = new PEAction();
    public static final PEAction KRotatingInAction = new PEAction();
    public static final PEAction KProportionChanged = new PEAction();
    public static final PEAction KSetExtractionMode = new PEAction();
    public static final PEAction KGetExtractionMode = new PEAction();
    public static final PEAction KOptimizeSelection = new PEAction();
    public static final PEAction KNewImageNeeded = new PEAction();
    public static final PEAction KStartSavingImageCutout = new PEAction();
    public static final PEAction KSaveImageCutout = new PEAction();
    public static final PEAction KGetMovedObjectWidth = new PEAction();
    public static final PEAction KGetMovedObjectHeight = new PEAction();
    public static final PEAction KAddNewImage = new PEAction();
    public static final PEAction KGetImageLevelsArray = new PEAction();
    public static final PEAction KSetOldRetouchFilter = new PEAction();
    public static final PEAction KGetOldRetouchFilter = new PEAction();
    public static final PEAction KApplyOldRetouchFilter = new PEAction();
    public static final PEAction KCurrentImageChanged = new PEAction();
    public static final PEAction KUpdateOriginalImage = new PEAction();
    public static final PEAction KImagePositioningDone = new PEAction();
    public static final PEAction KUnfocusAllGLButtons = new PEAction();
    /**
     * The three info tokens here take ids 69, 70 and 71; they differ only in identity and id,
     * since the class holds no other field.
     */
    public static final PEAction KShowInfoWithBoolValue = new PEAction();
    public static final PEAction KShowInfoWithFloatValue = new PEAction();
    public static final PEAction KShowInfoWithFilterCaption = new PEAction();
    public static final PEAction KShowToolCaption = new PEAction();
    public static final PEAction KHideToolCaption = new PEAction();
    public static final PEAction KShowParametrCaption = new PEAction();
    public static final PEAction KHideParametrCaption = new PEAction();
    public static final PEAction KEffectsPreprocessNeeded = new PEAction();
    /**
     * Id 77. Start and done tokens for a step, such as this one and KEffectsPreprocessDone at 81,
     * are as unrelated to each other as any other pair; no ordering between them is enforced here.
     */
    public static final PEAction KStartEffectsPreprocess = new PEAction();
    public static final PEAction KPreprocessPortionDone = new PEAction();
    public static final PEAction KStartHdrThread = new PEAction();
    public static final PEAction KPreprocessHdrInBackground = new PEAction();
    public static final PEAction KEffectsPreprocessDone = new PEAction();
    public static final PEAction KStartEffectsApply = new PEAction();
    public static final PEAction KEffectsApplyDone = new PEAction();
    public static final PEAction KCancelAllTouches = new PEAction();
    public static final PEAction KStartAnticropAlgorithm = new PEAction();
    public static final PEAction KStartAnticropApply = new PEAction();
    public static final PEAction KGetAnticropImageWidth = new PEAction();
    public static final PEAction KGetAnticropImageHeight = new PEAction();
    public static final PEAction KGetAnticropImageAngle = new PEAction();
    public static final PEAction KGetUncropState = new PEAction();
    public static final PEAction KShowMainMenu = new PEAction();
    public static final PEAction KAnticropRectangleChanged = new PEAction();
    public static final PEAction KFacebookPressed = new PEAction();
    public static final PEAction KTwitterPressed = new PEAction();
    public static final PEAction KEMailPressed = new PEAction();
    public static final PEAction KApplyVisible = new PEAction();
    public static final PEAction KResetVisible = new PEAction();
    public static final PEAction KAnticropCenterImage = new PEAction();
    public static final PEAction KAnticropCenterCropFrame = new PEAction();
    public static final PEAction KAnticropDisableTouches = new PEAction();
    public static final PEAction KSetDefaultParameters = new PEAction();
    public static final PEAction KBeforeSave = new PEAction();
    public static final PEAction KAfterSave = new PEAction();
    public static final PEAction KGetMoveObjectState = new PEAction();
    public static final PEAction KNeedsBigMenu = new PEAction();
    public static final PEAction KNeedsSmallMenu = new PEAction();
    public static final PEAction KGetScreenWidth = new PEAction();
    public static final PEAction KGetScreenHeight = new PEAction();
    public static final PEAction KUpdateImageCenter = new PEAction();
    public static final PEAction KRotateScene = new PEAction();
    public static final PEAction KShowMenuPopUp = new PEAction();
    public static final PEAction KHideMenuPopUp = new PEAction();
    public static final PEAction KShowRetouchMenu = new PEAction();
    public static final PEAction KShowObjectMenu = new PEAction();
    public static final PEAction KTransformObject = new PEAction();
    public static final PEAction KDuplicateObject = new PEAction();
    public static final PEAction KMoveMeMenuShowed = new PEAction();
    public static final PEAction KHideToolMenu = new PEAction();
    public static final PEAction KShowToolMenu = new PEAction();
    public static final PEAction KBrushSettingsShowed = new PEAction();
    public static final PEAction KActionWithWaitCursor = new PEAction();
    /**
     * Id 122. Each token is one shared instance made once at class initialization, so passing it
     * around only copies a reference and never builds a new object.
     */
    public static final PEAction KGetToolValue = new PEAction();
    public static final PEAction KGetDefaultToolValue = new PEAction();
    public static final PEAction KGetCloneStampMode = new PEAction();
    public static final PEAction KSetCloneStampMode = new PEAction();
    public static final PEAction KSetCloneStampSourceVisible = new PEAction();
    public static final PEAction KGetCloneStampSourceSelected = new PEAction();
    public static final PEAction KDisplaySettingsChanged = new PEAction();
    /**
     * The texture panel tokens take the run of ids 129 to 136; adding one inside the run pushes
     * every later id, down to KSwapLayers, up by one.
     */
    public static final PEAction KTexturePanelCreate = new PEAction();
    public static final PEAction KTexturePanelShow = new PEAction();
    public static final PEAction KTexturePanelHide = new PEAction();
    public static final PEAction KTexturePanelRemove = new PEAction();
    public static final PEAction KTextureSelected = new PEAction();
    public static final PEAction KTexturePanelChangeTex = new PEAction();
    public static final PEAction KTexturePanelLock = new PEAction();
    public static final PEAction KTexturePanelUnlock = new PEAction();
    public static final PEAction KGetSettingsParam = new PEAction();
    public static final PEAction KUseTwitter = new PEAction();
    public static final PEAction KSetHintOffset = new PEAction();
    public static final PEAction KGetMaxUncropSize = new PEAction();
    public static final PEAction KGetMainMenuHidedCenterX = new PEAction();
    public static final PEAction KLoupePositionChanged = new PEAction();
    public static final PEAction KGetDrawShadowBackground = new PEAction();
    public static final PEAction KGetMaxOriginalSize = new PEAction();
    public static final PEAction KGetMaxLiquifyTextureSize = new PEAction();
    public static final PEAction KGetMaxTapSize = new PEAction();
    public static final PEAction KShouldReleaseOriginalImage = new PEAction();
    public static final PEAction KGetFrameLeftSideX = new PEAction();
    public static final PEAction KCloseAllComboboxes = new PEAction();
    public static final PEAction KCloseHistory = new PEAction();
    public static final PEAction KHideTooltip = new PEAction();
    public static final PEAction KToolShouldHandleTouch = new PEAction();
    public static final PEAction KGetHistorySize = new PEAction();
    public static final PEAction KIsHistoryExpanded = new PEAction();
    public static final PEAction KGetHistoryImageMaxSideSize = new PEAction();
    public static final PEAction KUsePreviewInHistory = new PEAction();
    public static final PEAction KDownloadExpansionFileDone = new PEAction();
    public static final PEAction KDownloadExpansionFileFailed = new PEAction();
    public static final PEAction KIsExpansionFilesExist = new PEAction();
    public static final PEAction KDialogResult = new PEAction();
    public static final PEAction KGetLocale = new PEAction();
    public static final PEAction KOnSingleTap = new PEAction();
    public static final PEAction KGetSelectedCategory = new PEAction();
    /**
     * Element and menu queries are six distinct tokens, ids 164 to 169, with no shared parent or
     * grouping object; a group exists only as adjacent declarations.
     */
    public static final PEAction KGetGLElementPosition = new PEAction();
    public static final PEAction KGetGLElementSize = new PEAction();
    public static final PEAction KGetGLElementVisible = new PEAction();
    public static final PEAction KGetGLMenuPosition = new PEAction();
    public static final PEAction KGetGLMenuSize = new PEAction();
    public static final PEAction KGetGLMenuVisible = new PEAction();
    public static final PEAction KStartMenuVisibilityChanging = new PEAction();
    public static final PEAction KGLMenuVisibilityChanged = new PEAction();
    public static final PEAction KGLElementClicked = new PEAction();
    public static final PEAction KLeftMenuVisible = new PEAction();
    public static final PEAction KRightMenuVisible = new PEAction();
    public static final PEAction KStartPartialApplySwitching = new PEAction();
    public static final PEAction KEndPartialApplySwitching = new PEAction();
    public static final PEAction KInternalApplyChanges = new PEAction();
    public static final PEAction KInternalLoadObject = new PEAction();
    public static final PEAction KSetAnimationEnabled = new PEAction();
    public static final PEAction KSetTempMoveMode = new PEAction();
    public static final PEAction KGetTempMoveMode = new PEAction();
    public static final PEAction KGetPositionType = new PEAction();
    public static final PEAction KIsPointOnScrollbars = new PEAction();
    public static final PEAction KCanOperateWithCrop = new PEAction();
    public static final PEAction KSetColorMaskMode = new PEAction();
    public static final PEAction KUpdateMenu = new PEAction();
    public static final PEAction KSetGlobalHistoryMode = new PEAction();
    public static final PEAction KSetGlobalHistoryPositionHacked = new PEAction();
    public static final PEAction KAutoHideWaitCursorEnabled = new PEAction();
    public static final PEAction KDrawTool = new PEAction();
    public static final PEAction KGetMonitorWidth = new PEAction();
    public static final PEAction KGetMonitorHeight = new PEAction();
    public static final PEAction KRenderPerspective = new PEAction();
    public static final PEAction KPerspectiveFixVertical = new PEAction();
    public static final PEAction KPerspectiveFixHorizontal = new PEAction();
    public static final PEAction KPerspectiveFixRotate = new PEAction();
    public static final PEAction KRotateImage = new PEAction();
    /**
     * Id 198 here and 199 for the counter-clockwise token: direction is encoded by choosing the
     * instance, because a token carries no parameter of its own.
     */
    public static final PEAction KRotateImage90CW = new PEAction();
    public static final PEAction KRotateImage90CCW = new PEAction();
    public static final PEAction KFlipImageHorizontally = new PEAction();
    public static final PEAction KFlipImageVertically = new PEAction();
    /**
     * Crop tokens, from this one at 202 to KGetCropRatioY at 222, are each a standalone instance;
     * no ratio, frame or flag value is stored in any of them.
     */
    public static final PEAction KSetAllowUncropping = new PEAction();
    public static final PEAction KSetCropRatioLocked = new PEAction();
    public static final PEAction KSetCropRatio = new PEAction();
    public static final PEAction KSetCropFrame = new PEAction();
    public static final PEAction KSetCropGrid = new PEAction();
    public static final PEAction KSetCropFrameVisible = new PEAction();
    public static final PEAction KIsCropFrameVisible = new PEAction();
    public static final PEAction KSetDrawOutsideCropFrameEnabled = new PEAction();
    public static final PEAction KIsDrawOutsideCropFrameEnabled = new PEAction();
    public static final PEAction KSetRulerToolEnabled = new PEAction();
    public static final PEAction KIsRulerToolEnabled = new PEAction();
    public static final PEAction KOnStraighteningFinished = new PEAction();
    public static final PEAction KChangeCropOrientation = new PEAction();
    public static final PEAction KSetCropRatioOriginal = new PEAction();
    public static final PEAction KSetCropRatioFree = new PEAction();
    public static final PEAction KIsCropRatioFree = new PEAction();
    public static final PEAction KIsCropRatioOriginal = new PEAction();
    public static final PEAction KIsCropAreaSelected = new PEAction();
    public static final PEAction KGetCropArea = new PEAction();
    public static final PEAction KGetCropRatioX = new PEAction();
    public static final PEAction KGetCropRatioY = new PEAction();
    public static final PEAction KSetWireThickness = new PEAction();
    public static final PEAction KGetWireThickness = new PEAction();
    public static final PEAction KShowRedEyeObjectSettings = new PEAction();
    public static final PEAction KHideRedEyeObjectSettings = new PEAction();
    public static final PEAction KRedEyeDeleteSelection = new PEAction();
    public static final PEAction KRedEyeSetRadiusSliderRanges = new PEAction();
    public static final PEAction KRedEyeAutomaticModeFoundNothing = new PEAction();
    public static final PEAction KSetRadiusSliderMaxAllowedValue = new PEAction();
    /**
     * Denoise tokens run from 231 to 237, leaving KSwapLayers last at 238; a token appended after
     * that would take 239 only if it is still declared above the counter field.
     */
    public static final PEAction KDenoisePreview = new PEAction();
    public static final PEAction KDenoiseEntirePhoto = new PEAction();
    public static final PEAction KResetDenoiseLuminanceValue = new PEAction();
    public static final PEAction KResetDenoiseColorValue = new PEAction();
    public static final PEAction KResetDenoiseDetailsValue = new PEAction();
    public static final PEAction KResetDenoiseUIAlgoComboBox = new PEAction();
    public static final PEAction KDenoiseBatchModeImageFinishedProcessing = new PEAction();
    /**
     * Last constant, id 238, giving 239 actions in all. New constants must go above the counter
     * field: one declared after it would run its constructor after the counter is set back to 0
     * and receive a duplicate id 0.
     */
    public static final PEAction KSwapLayers = new PEAction();
    /**
     * Shared by every constructor call. During class initialization the constants above run first
     * and see this field's default value 0; this initializer then assigns 0 again once all 239 ids
     * are taken, so afterwards the counter holds 0, not 239. Class initialization runs on one
     * thread under the JVM's initialization lock, so the unsynchronized increment cannot race.
     */
    private static int counter = 0;
    /**
     * Set once in the constructor and never changed; two tokens share an id only if they are the
     * same object, provided every constant is declared before the counter.
     */
    private final int id;

    /**
     * Private, so only this class's static initializers call it; it reads the counter and then
     * increments it, so each new instance takes the current count and the next one gets one more.
     */
    private PEAction() {
        id = counter++;
    }

    /**
     * Returns the position-based number fixed at construction, for example 0 for KNoAction, 9 for
     * KApplyChanges and 238 for KSwapLayers. The range 0 to 238 can index an array of length 239,
     * and a value stays tied to the same action only while the declaration order is unchanged.
     */
    public int getId() {
        return id;
    }
}

/*
 * Runs face detection and feature comparison off the main thread and reports the results to an
 * IFaceDetectView. Detection input can start as a file path, a Bitmap or a raw ARGB pixel array,
 * and each form is converted and passed to the next. The chain ends in the native detector on a
 * new thread, whose progress strings and final FaceFeature array reach the main thread and are
 * told apart by type. Detected rectangles are mapped into the view's bound rectangle before
 * delivery. The model path found at construction goes to every native detect call, and disPosable
 * cancels both pending jobs.
 */
package com.xm.linke.face.detect.p;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.xm.facedetect.p.IFaceDetectPresent;
import com.xm.linke.face.FaceDetector;
import com.xm.linke.face.FaceFeature;
import com.xm.linke.face.detect.utils.BitmapUtils;
import com.xm.linke.face.detect.utils.FaceModelUtils;
import com.xm.linke.face.detect.v.IFaceDetectView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;

public class FaceDetectPresent implements IFaceDetectPresent {
    private IFaceDetectView mFaceDetectView;
    private Disposable mDisposable;
    private Disposable mCompareDisposable;
    /**
     * Scale applied to detected coordinates by reviseFaceFeature; nothing in this class changes it
     * from 1.0.
     */
    private float compressRatio = 1.0f;
    /**
     * Model location on external storage, passed to every native detect call.
     */
    private String faceModePath;

    public FaceDetectPresent(Context context, IFaceDetectView mFaceDetectView) {
        this.mFaceDetectView = mFaceDetectView;

        validateFaceModel(context);

    }

    private void validateFaceModel(Context context) {
        // Masking the hash with Integer.MAX_VALUE clears the sign bit so the folder name is
        // non-negative; for example, a hash of -5 gives 2147483643.
        final String dirName = File.separator + (context.getPackageName().hashCode() & Integer.MAX_VALUE);
        faceModePath = FaceModelUtils.moveAssertFaceModelToSDCard(context,
                Environment.getExternalStorageDirectory().getPath() + dirName);
        // A null or empty path is reported as an error, but construction continues and later
        // detects still pass that path to the native call.
        if (TextUtils.isEmpty(faceModePath)) {
            processError("validate face model error");
        }
    }

    /***   从文件查找人脸   */
    @Override
    public void faceDetect(final int chn, String path) {
        // A null path stops here; a path that fails to decode instead reports an error line
        // through the progress channel and never reaches detection.
        if (path == null) {
            processError("file not exist");
            return;
        }

        Bitmap bitmap = BitmapUtils.decodeBitmap(path);

        sendProcessMessage(chn, " analyse start... \n");
        if (bitmap == null) {
            sendProcessMessage(chn, " error raw data  \n");
        } else {
            sendProcessMessage(chn, " decode image done, get raw argb data... \n");
            faceDetect(chn, bitmap);
        }
    }

    /***   从图片中查找人脸 */
    @Override
    public void faceDetect(final int chn, Bitmap bitmap) {
        assert bitmap != null;
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        long t = System.currentTimeMillis();
        long consume = System.currentTimeMillis() - t;
        //像素数组
        int[] data = BitmapUtils.getBitmapPixelsData(bitmap);
        // Measures pixel extraction from the t taken just before it.
        consume = System.currentTimeMillis() - t;
        sendProcessMessage(chn, " get raw argb data done,consume " + consume + " ms\n");
        t = System.currentTimeMillis();
        consume = System.currentTimeMillis() - t;
        faceDetect(chn, data, w, h);
    }

    /***
     * @param data 像素数组
     */
    @Override
    public void faceDetect(final int chn, final int[] data, final int width, final int height) {
        // Null or zero-length pixel data is rejected before any thread is started.
        if (data != null && data.length != 0) {
            //准备数据完毕，开始分析
            mDisposable = Observable.create((ObservableOnSubscribe<Object>) e -> {
                e.onNext(" start face detect ... \n");
                long t = System.currentTimeMillis();
                //像素点数组
                FaceFeature[] faceFeature = FaceDetector.faceDetect(data, width, height, faceModePath);
                long consume = System.currentTimeMillis() - t;
                Log.e("face detect p", Arrays.toString(faceFeature));
                e.onNext(" face detect done ,consume " + consume + " ms\n");
                if (faceFeature == null) {
                    // A null native result becomes an empty array, so the view receives an empty
                    // completion instead of null.
                    faceFeature = new FaceFeature[0];
                } else if (faceFeature[0].detectResult == 0) {
                    // This block runs only when the first feature's detectResult is 0; otherwise
                    // the array is delivered with raw detector coordinates.
                    t = System.currentTimeMillis();
                    reviseFaceFeature(faceFeature); //实际显示长度与像素差距，修正像素
                    // The sizes are the raw width and height scaled by compressRatio, the same
                    // scale reviseFaceFeature just applied, so both steps work in one coordinate
                    // space.
                    reviseFaceFeatureToUser(faceFeature, (int) (width * compressRatio), (int) (height * compressRatio));
                    consume = System.currentTimeMillis() - t;
                    e.onNext(" face detect done ,revise FaceFeature " + consume + " ms\n");
                }
                e.onNext(faceFeature);
                e.onComplete();
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        // Strings go to sendProcessMessage and the array to processComplete; an
                        // exception from the native call or the revision ends the stream in the
                        // error handler as one processError message.
                        if (o instanceof String) {
                            sendProcessMessage(chn, (CharSequence) o);
                        } else if (o instanceof FaceFeature[]) {
                            processComplete(chn, (FaceFeature[]) o);
                        }
                    }, throwable -> processError("face detect error: " + throwable.getMessage()));

        } else {
            processError("raw data is empty");
        }
    }

    @Override
    public void disPosable() {
        // Disposing stops pending results from reaching the view, and the fields are nulled so a
        // second call does nothing.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        if (mCompareDisposable != null) {
            mCompareDisposable.dispose();
            mCompareDisposable = null;
        }
    }

    /**
     * Scales each face rectangle into the view's bound rectangle and offsets it by the bound's
     * origin. For example, with a bound of 400x300 at (100,50) and a raw image of 800x600, xr is
     * 0.5, so a rect with left 200 and width 100 becomes left 200 and width 50. Landmark points
     * are not mapped. If the bound rectangle is null, nothing changes.
     */
    private void reviseFaceFeatureToUser(FaceFeature[] faceFeatures, int detectRawWidth, int detectRawHeight) {
        mFaceDetectView.getPreviewWidth();
        mFaceDetectView.getPreviewHeight();
        RectF r = mFaceDetectView.getFaceDetectBoundRectF();
        if (r != null) {
            float xr = r.width() / detectRawWidth;
            float yr = r.height() / detectRawHeight;
            Log.e("face detect", "before revise " + faceFeatures[0].faceRect.toString());
            for (FaceFeature faceFeature : faceFeatures) {
                float ow = faceFeature.faceRect.width() * xr;
                float oh = faceFeature.faceRect.height() * yr;
                Log.e("face detect", "revising " + ow + " * " + oh);
                faceFeature.faceRect.left = faceFeature.faceRect.left * xr + r.left;
                faceFeature.faceRect.top = faceFeature.faceRect.top * yr + r.top;
                // Right and bottom are rebuilt from the already moved left and top plus the scaled
                // size, so the order of these four assignments matters.
                faceFeature.faceRect.right = faceFeature.faceRect.left + ow;
                faceFeature.faceRect.bottom = faceFeature.faceRect.top + oh;
            }
            Log.e("face detect", "after revise " + faceFeatures[0].faceRect.toString());
        }
    }


    private void reviseFaceFeature(FaceFeature[] faceFeatures) {
        reviseFaceFeature(faceFeatures, compressRatio);
    }

    private void reviseFaceFeature(FaceFeature[] faceFeatures, float compressRatio) {
        // Ratios of 1.0 and 0 are skipped: 1.0 would change nothing and 0 would collapse every
        // coordinate to the origin.
        if (compressRatio != 1.0f && compressRatio != 0) {
            for (FaceFeature faceFeature : faceFeatures) {
                faceFeature.faceRect.left *= compressRatio;
                faceFeature.faceRect.top *= compressRatio;
                faceFeature.faceRect.right *= compressRatio;
                faceFeature.faceRect.bottom *= compressRatio;
                for (Point p : faceFeature.pointArray) {
                    // Point fields are ints, so the compound assignment truncates; x 101 at ratio
                    // 0.5 becomes 50.
                    p.x *= compressRatio;
                    p.y *= compressRatio;
                }
                for (Point p : faceFeature.pointOrganArray) {
                    p.x *= compressRatio;
                    p.y *= compressRatio;
                }
            }
        }
    }

    private void processError(String error) {
        if (mFaceDetectView != null) {
            mFaceDetectView.onDetectProcessError(error);
        }
    }

    private void sendProcessMessage(int chn, CharSequence message) {
        mFaceDetectView.onDetectProcessing(chn, message);
    }

    private void processComplete(int chn, FaceFeature... faceFeature) {
        if (mFaceDetectView != null) {
            mFaceDetectView.onDetectComplete(chn, faceFeature);
        }
    }

    @Override
    public void compareFaceFeature(final float[] src,
                                   final float[] dst) {
        final long start = System.currentTimeMillis();
        // The 0f seed only triggers the map, which computes the score from src and dst.
        mCompareDisposable = Observable.just(0f)
                .map(score -> {
                    // subscribeOn applies to this map, so onStartCheckFaceFeature is called on the
                    // new background thread, before the native score is computed.
                    mFaceDetectView.onStartCheckFaceFeature();
                    return FaceDetector.faceSimilarityScore(src, dst);
                })
                .subscribeOn(Schedulers.newThread())//后台线程
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(score -> {
                    // The verdict and raw score reach the view on the main thread; the logged time
                    // covers the thread hops and the scoring.
                    mFaceDetectView.onCompareFaceFeatureDone(isFaceFeatureSame(score), score);
                    Log.e("featurecomparedone ", "consume :" + (System.currentTimeMillis() - start) + " socre" + score);
                });

    }

    private boolean isFaceFeatureSame(Float score) {
        // Strict comparison: a score of exactly 0.6 counts as different, and 0.61 counts as the
        // same.
        return score > FaceDetector.SIMILARITY_THRESH_HOLD_FOR_UNLOCK;
    }
}

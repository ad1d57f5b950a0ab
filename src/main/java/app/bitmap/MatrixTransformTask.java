/*
 * Runs a subclass's drawing on a background copy of a bitmap, passing it the inverse of a given
 * scale-and-translate matrix, then hands the result to onResult on the main thread.
 */
package app.bitmap;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;

public abstract class MatrixTransformTask extends AsyncTask<Bitmap, Void, Bitmap> {

    private Matrix matrix;
    private boolean enabled = false;

    /**
     * enabled is unboxed here, so passing null throws a NullPointerException.
     */
    public MatrixTransformTask(Matrix matrix, Boolean enabled) {
        super();
        this.matrix = matrix;
        this.enabled = enabled;
    }

    public abstract void drawTransformed(Canvas canvas, Matrix matrix);

    public abstract void onResult(Bitmap resultBitmap);

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        if(enabled) {
            // copy with mutable set to true is needed because a Canvas can only draw into a
            // mutable bitmap; RGB_565 has no alpha channel.
            Bitmap transformed = Bitmap.createBitmap(bitmaps[0]).copy(Bitmap.Config.RGB_565, true);
            Canvas canvas = new Canvas(transformed);
            float[] matrixArray = new float[9];
            matrix.getValues(matrixArray);
            // Matrix3x3.invert keeps only scale and translation: scale 2 with translation 10
            // becomes scale 0.5 with translation -5, and a zero scale gives infinite values.
            Matrix3x3 invert = new Matrix3x3(matrixArray).invert();
            Matrix invertedMatrix = new Matrix();
            invertedMatrix.setValues(invert.getValues());
            drawTransformed(canvas, invertedMatrix);
            if (enabled) {
                return BitmapJoiner.merge(bitmaps[0], transformed);
            } else {
                return transformed;
            }
        }else{
            // When disabled, the input bitmap itself is returned, with no copy and no drawing.
            return bitmaps[0];
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCancelled(Bitmap args) {
        super.onCancelled(args);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        onResult(bitmap);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}

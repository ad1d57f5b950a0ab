package app.bitmap;

/**
 *      A Matrix which stores and inverts 3x3 homogeneous matrices.
 */
public class Matrix3x3 {

    private float[] values;

    public Matrix3x3(){
        values = new float[9];
    }

    public Matrix3x3(float[] values) {
        this();
        setValues(values);
    }

    /**
     * Return a copy of this object
     */
    public Matrix3x3 copy()
    {
        // getValues gives a new array, so the copy shares no storage with this matrix.
        return new Matrix3x3(getValues());
    }

    /**
     * Get a copy of the matrix values.
     */
    public float[] getValues(){
        float[] copy = new float[9];
        System.arraycopy(values, 0, copy, 0, copy.length);
        return copy;
    }

    /**
     * Return the inverse of the current matrix, treating it as scale and translation only.
     */
    public Matrix3x3 invert() {
        // Only indexes 0, 2, 4 and 5 are read, so any rotation or skew terms are dropped. Example:
        // scale 2 with translation 10 gives 0.5 and -5.
        float[] matrix = copy().getValues();
        float scaleX = matrix[0];
        float scaleY = matrix[4];
        float translationX = matrix[2];
        float translationY = matrix[5];
        // A scale of zero gives infinite or NaN entries; no exception is thrown.
        matrix[0] = 1/scaleX;
        matrix[1] = 0;
        matrix[2] = -1f*translationX/scaleX;
        matrix[3] = 0;
        matrix[4] = 1/scaleY;
        matrix[5] = -1f*translationY/scaleY;
        matrix[6] = 0;
        matrix[7] = 0;
        matrix[8] = 1;
        return new Matrix3x3(matrix);
    }

    /**
     * Copies up to values.length entries; more than nine throws ArrayIndexOutOfBoundsException,
     * fewer leave the rest unchanged.
     */
    public void setValues(float[] values){
        final int length = values.length;
        for (int i = 0; i < length; i++) {
            this.values[i] = values[i];
        }
    }
}

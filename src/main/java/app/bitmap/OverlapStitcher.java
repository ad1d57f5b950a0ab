package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Screen stitching. Finds the section of matching rows between two
 * consecutive screenshots and uses it to create a longer image.
 */
public class OverlapStitcher {

    /**
     * Lowest row index findMatchRow will search in either bitmap; rows at or above it are never
     * taken as the match.
     */
    public static int minRow = 100;

    /**
     * Returns true if two rows of pixels are similar.
     * @param row1 Pixels from first row.
     * @param row2 Pixels from second row.
     * @param tolerance Amount of difference to allow between pixels.
     * @return True if two rows of pixels are similar.
     */
    private static boolean rowsMatch(int row1[], int row2[], float tolerance){
        int matches = 0;
        for(int i=0; i<Math.min(row1.length, row2.length); i++){
            int r = Color.red(row1[i]);
            int g = Color.green(row1[i]);
            int b = Color.blue(row1[i]);
            int a = Color.alpha(row1[i]);
            int r2 = Color.red(row2[i]);
            int g2 = Color.green(row2[i]);
            int b2 = Color.blue(row2[i]);
            int a2 = Color.alpha(row2[i]);
            if(r == r2 && g == g2 && b == b2 && a == a2){
                matches++;
            }
        }
        // Fraction of identical pixels over the shorter row; with 100 px and 97 equal,
        // 1-0.97=0.03, which does not pass a tolerance of 0.03 because the test is strict.
        float difference = matches * 1.0f / Math.min(row1.length, row2.length);
        // Returns true when the share of differing pixels is below tolerance.
        return (1f-difference) < tolerance;
    }

    private static Bitmap crop(Bitmap bitmap, int x, int y, int width, int height){
        if(bitmap == null){
            return null;
        }
        // A width or height of zero or less means the full bitmap dimension, so a zero height from
        // stitch yields the whole first bitmap.
        if(width <=0){
            width = bitmap.getWidth();
        }
        if(height <=0){
            height = bitmap.getHeight();
        }
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    /**
     * Scans both bitmaps upward from the bottom and returns the first
     * non-uniform row of the first bitmap that differs from the
     * corresponding row of the second bitmap.
     */
    private static int findSeamRow(Bitmap bitmap1, Bitmap bitmap2){
        int statusBar = ScreenUtils.INSTANCE.getStatusBarHeight();
        int navBar = ScreenUtils.INSTANCE.getNavigationBarHeight();

        // Both scans start the status bar height above the bottom and move up in step, so row1 and
        // row2 keep the same offset from their bottoms.
        int row1 = bitmap1.getHeight() - statusBar;
        int row2 = bitmap2.getHeight() - statusBar;
        while (row1 > navBar && row2 > navBar){
            int[] pixels1 = new int[bitmap1.getWidth()];
            bitmap1.getPixels(pixels1, 0, bitmap1.getWidth(), 0, row1, bitmap1.getWidth(), 1);
            // Rows that are mostly one colour match anything and would hide the seam, so they are
            // skipped.
            if(!isMostlyUniform(pixels1, 0.9f)){
                int[] pixels2 = new int[bitmap2.getWidth()];
                bitmap2.getPixels(pixels2, 0, bitmap2.getWidth(), 0, row2, bitmap2.getWidth(), 1);
                if(!rowsMatch(pixels1, pixels2, 0.4f)){
                    return row1;
                }
            }
            row1--;
            row2--;
        }
        // When no differing row is found, the full height of the first bitmap is returned.
        return bitmap1.getHeight();
    }

    /**
     * Find pair of row indexes in both bitmaps that match each other.
     * @param firstRowIndex Row of the first bitmap above which the search starts.
     * @param bitmap1 First Bitmap.
     * @param bitmap2 Second Bitmap.
     * @return Pair of row indexes in both bitmaps that match each other.
     */
    private static int[] findMatchRow(int firstRowIndex, Bitmap bitmap1, Bitmap bitmap2){
        float tolerance = 0.03f;
        int[] result = new int[2];

        //Go from the row above firstRowIndex and up of the first bitmap
        for(int i = firstRowIndex - 1; i>minRow; i-=30){
            int[] pixels1 = new int[bitmap1.getWidth()];
            bitmap1.getPixels(pixels1, 0, bitmap1.getWidth(), 0, i, bitmap1.getWidth(), 1);
            if(isMostlyUniform(pixels1, 0.9f)){
                continue;
            }
            //Go down from minRow and matches each row of the second bitmap
            //against the row of the first bitmap
            for(int j = minRow; j < Math.min(firstRowIndex, bitmap2.getHeight()-minRow); j++){
                int[] pixels2 = new int[bitmap2.getWidth()];
                bitmap2.getPixels(pixels2, 0, bitmap2.getWidth(), 0, j, bitmap2.getWidth(), 1);
                if(rowsMatch(pixels1, pixels2, tolerance)){
                    result[0] = i;
                    result[1] = j;
                    return result;
                }
            }
        }
        // With no match both entries stay 0, so stitch keeps none of the first bitmap's crop
        // height and all of the second bitmap.
        return result;
    }

    /**
     * Returns true if the pixels of a row are mostly uniform.
     * @param pixels Pixels of a row.
     * @param threshold Uniformity threshold.
     * @return True if the pixels of a row are mostly uniform.
     */
    private static boolean isMostlyUniform(int[] pixels, float threshold){
        //Get three pixels
        int pixel1 = pixels[0];
        // Compares against the first, last and middle pixels; a row needs more than threshold of
        // its pixels equal to one of these three.
        int pixel2 = pixels[pixels.length-1];
        int pixel3 = pixels[pixels.length/2];

        //Count how much pixels are equal to these
        int matches = 0;
        for(int i : pixels){
            if(i == pixel1 || i == pixel2 || i == pixel3){
                matches++;
            }
        }
        float consistencyPercent = matches * 1.0f / pixels.length;
        if(consistencyPercent > threshold){
            return true;
        }
        return false;
    }

    /**
     * Stitch two screen shots together.
     * @param bitmap1 First screen shot.
     * @param bitmap2 Second screen shot.
     * @return Stitched image.
     */
    public static Bitmap stitch(Bitmap bitmap1, Bitmap bitmap2){
        try {
            int firstSeamRow = findSeamRow(bitmap1, bitmap2);
            int[] matches = findMatchRow(firstSeamRow, bitmap1, bitmap2);
            // Keeps the first bitmap above the matching row; the second is trimmed so that the
            // matching row appears once.
            bitmap1 = crop(bitmap1, 0, 0, bitmap1.getWidth(), matches[0]);
            if(matches[1]!=0){
                bitmap2 = crop(bitmap2, 0, matches[1],
                        bitmap2.getWidth(), bitmap2.getHeight()-matches[1]);
            }
            Bitmap result = BitmapJoiner.joinVertically(bitmap1, bitmap2);
            // Both inputs are recycled, so callers cannot use the bitmaps they passed in after a
            // successful stitch.
            bitmap1.recycle();
            bitmap2.recycle();
            return result;
        }catch (Exception e){
            // Any failure, including crop arguments out of range, gives null instead of an
            // exception.
            return null;
        }
    }
}

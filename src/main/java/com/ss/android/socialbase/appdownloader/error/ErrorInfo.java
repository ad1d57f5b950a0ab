/*
 * Describes a download error through a code, a description and a sub-code. AppDownloadException
 * copies getCode into its statusCode, getSubCode into its errorCode, and puts getDescription into
 * its message. The interface also holds an array of eleven strings, decoded from an XOR table when
 * the interface is initialised.
 */
package com.ss.android.socialbase.appdownloader.error;

/**
 *
 * Download error Information.
 *
 */
public interface ErrorInfo {
	/**
	 * 
	 * @return error code.
	 */
	public int getCode();
	/**
	 * 
	 * @return error description.
	 */
	public String getDescription();

	/**
	 * Secondary code, which AppDownloadException stores as errorCode.
	 */
	public int getSubCode();
/**
 * Interface fields are implicitly public static final, so every implementation shares this table
 * and the array below.
 */
short[] encoded= {5920, 5927, 5938, 5921, 5927, 5932, 5943, 5948, 5936, 5926, 5950, 5942, 5949, 5927,7758,7749,7759,7764,7759,7748,7752,7774,7750,7758,7749,7775,12139, 12140, 12153, 12138, 12140, 12135, 12140, 12153, 12159,11672,11667,11673,11650,11657,11676,11674,6680,6665,6676,6680,2245,2242,2261,2243,2245,2258,10246,10253,10263,10250,10263,10266,10268,10257,10246,10245,675,685,676,677,696,683,680,678,687,693,701,674,675,702,687,697,698,683,681,687,11570,11568,11565,11553,11559,11569,11569,11563,11564,11557,11581,11563,11564,11569,11574,11568,11575,11553,11574,11563,11565,11564,3126,3130,3128,3128,3120,3131,3105,11555,11560,11556,11555,11554,11556,11563};
/**
 * Each of the eleven entries decodes the next slice of the table with its own key.
 */
public String[] values={decode(0,14,6003),decode(14,26,7691),decode(26,35,12088),decode(35,42,11741),decode(42,46,6732),decode(46,52,2182),decode(52,62,10307),decode(62,82,746),decode(82,104,11618),decode(104,111,3189),decode(111,118,11623)};
// XOR-decodes a slice of the encoded table
private static String decode(int start,int end, int key){char[] enc= new char[end - start];for(int i=0;i<end - start;i++){enc[i] = (char) (encoded[start + i] ^ key);}return new String(enc);}}

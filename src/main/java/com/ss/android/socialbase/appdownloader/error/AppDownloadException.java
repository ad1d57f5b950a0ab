package com.ss.android.socialbase.appdownloader.error;

/**
 *
 * Exception that can carry {@link ErrorInfo} details and a cause.
 *
 */
public class AppDownloadException extends Exception{

	/** cause */
	protected Throwable cause;
	/** error code */
	protected int errorCode = -1;
	/** status code */
	protected int statusCode = -1;

	/**
	 * @param message
	 *            exception error message.Null can be passed in, indicating no
	 *            error message.
	 * @param info
	 *            error info.@see {@link ErrorInfo}
	 * @param cause
	 *            the cause of forming this exception.Null can be passed in,
	 *            indicating no cause.
	 */
	public AppDownloadException(String message, ErrorInfo info, Throwable cause) {
        // Each part is added only when its input is non-null, so a null message, info or cause
        // adds nothing to the final text.
        super(new StringBuilder()
                .append(message == null ? "" : message + decode(0,1,8868))
                .append(info == null ? "" : decode(1,11,2647) + info.getDescription()+decode(11,13,2456)).append(cause == null ? "" : decode(13,24,3123) + cause).toString());
		// With no info, errorCode and statusCode keep -1, which marks that no ErrorInfo was
		// supplied.
		if (info != null) {
			errorCode = info.getSubCode();
			statusCode = info.getCode();
		}
		// Kept in a field of its own rather than passed to Exception, so getCause() from Throwable
		// does not return it; printStackTrace below reads this field.
		this.cause = cause;
	}

	@Override
	public void printStackTrace() {
		if (cause == null) {
			super.printStackTrace();
		} else {
			// Holding the System.err lock keeps this exception's message and the cause's trace
			// together when other threads write to the same stream.
			synchronized (System.err) {
				System.err.println(super.getMessage()+decode(24,46,24819));
				cause.printStackTrace();
			}
		}
	}
private static short[] encoded= {8836, 2687, 2599, 2616, 2596, 2622, 2595, 2622, 2616, 2617, 2669, 2481, 2488, 3152, 3154, 3142, 3136, 3158, 3159, 3091, 3153, 3146, 3081, 3091,24776,24787,24733,24726,24704,24711,24726,24727,24787,24726,24715,24720,24726,24707,24711,24730,24732,24733,24787,24730,24704,24777};
// XOR-decodes a slice of the encoded table
private static String decode(int start,int end, int key){char[] enc= new char[end - start];for(int i=0;i<end - start;i++){enc[i] = (char) (encoded[start + i] ^ key);}return new String(enc);}}

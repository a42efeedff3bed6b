/*
 * Reports ad loading failures by turning the ad library's numeric error code into a short text
 * label. All other ad lifecycle callbacks are left empty.
 */
package torrolor.face.downloader.mobile.scrnx;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdErrorListener extends AdListener
	{
	private Context context;

	public AdErrorListener(Context context)
		{
		this.context = context;
		}

	public void onAdClosed()
		{
		}

	public void onAdFailedToLoad(int error)
		{
		// Codes that match no case below leave the label as an empty string.
		String errorDescription = "";
		switch (error)
			{

		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorDescription = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorDescription = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorDescription = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorDescription = "No fill";
			break;
			}
		// The message joins the label and the raw code with no separator before the label.
		new StringBuilder("ads error").append(errorDescription).append(" Ecode").append(error);
		
		}
	
	public void onAdLeftApplication()
		{
		}

	public void onAdLoaded()
		{
		}

	public void onAdOpened()
		{
		}
	}

/*
 * An empty final class that declares no members.
 */
package torrolor.face.downloader.mobile.scrnx;

public final class ApxHolder
	{
	}

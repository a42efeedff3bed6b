package torrolor.face.downloader.support.request;

import torrolor.face.downloader.support.http.HeaderList;

/**
 * A request's headers; the same thing as {@link HeaderList}, under the name requests extend.
 */
public class BaseRequest extends HeaderList {
}

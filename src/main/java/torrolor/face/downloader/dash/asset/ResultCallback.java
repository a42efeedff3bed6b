/*
 * Callback that receives one item together with its integer position.
 */
package torrolor.face.downloader.dash.asset;

public interface ResultCallback<T> {
  void onItem(int position, T item);
}

/*
 * A plain mutable record of one chat row whose fields mirror the support table's columns;
 * MessageSender changes status in place, and date is kept as preformatted text.
 */
package torrolor.face.downloader.support.model;

/**
 * One chat message: sender "user" or "support", status "pending" or "success".
 */
public class ChatMessage {

    public String text;
    public String sender;
    public String status;
    public String date;

    public ChatMessage(String text, String sender, String status, String date) {
        this.text = text;
        this.sender = sender;
        this.status = status;
        this.date = date;
    }
}

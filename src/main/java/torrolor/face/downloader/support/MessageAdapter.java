/*
 * Feeds chat messages from a static list into a list view, drawing each as a bubble whose side,
 * avatar and status icon depend on the message's sender and status. Messages the user sends are
 * appended to that list and handed to one shared MessageSender together with this adapter. Each
 * row's retry button resends its message through the same sender and then refreshes the list.
 */
package torrolor.face.downloader.support;

import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import torrolor.face.downloader.R;
import torrolor.face.downloader.mobile.scrnx.RoundImage;
import torrolor.face.downloader.support.model.ChatMessage;
import torrolor.face.downloader.support.model.MessageSender;

import java.util.ArrayList;

public final class MessageAdapter extends BaseAdapter
{
	Context context;
	/**
	 * Static, so each new adapter replaces the list seen by every instance, and sendMessage
	 * appends to whichever list was set last.
	 */
	public static ArrayList<ChatMessage> messages;

	public MessageAdapter(Context context, ArrayList<ChatMessage> messages)
	{
		this.context = context;
		MessageAdapter.messages = messages;
	}

	@Override
	public final int getCount()
	{
		return messages.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return messages.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		// Ids are positions, so an item's id shifts when earlier items are removed.
		return position;
	}

	/**
	 * These hold the views of the row built most recently by getView; each call overwrites them.
	 */
	RoundImage avatar;
	LinearLayout container;
	ImageButton retryButton;
	TextView messageText;
	TextView dateText;
	ImageView statusIcon;

	/**
	 * One sender shared by sendMessage and every retry button.
	 */
	static MessageSender sender = new MessageSender();

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent)
	{
		// Each call inflates a fresh row with no parent root, so convertView is never reused here.
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.act_with_singlemessage, null);
		
		container = (LinearLayout) view
				.findViewById(R.id.singleMessageContainer);

		messageText = (TextView) view.findViewById(R.id.msg);
		dateText = (TextView) view.findViewById(R.id.date);
		retryButton = (ImageButton) view.findViewById(R.id.retry);
		statusIcon = (ImageView) view.findViewById(R.id.status);
		avatar = (RoundImage) view.findViewById(R.id.RoundImage1);
		
		final ChatMessage chatMessage = messages.get(position);

		// Text is parsed as HTML, then Linkify adds spans for every pattern it knows.
		messageText.setText(Html.fromHtml(chatMessage.text));
		
		messageText.setLinksClickable(true);
		Linkify.addLinks(messageText, Linkify.ALL); 
		
		// A line break goes before each '[', so the bracketed time in the date format used by
		// SUPPORT shows on its own line.
		String shownDate = chatMessage.date.replace("[", "\n[");
		dateText.setText(shownDate);
		
		// Any status other than exactly "success", such as "pending", shows the retry button;
		// status must not be null.
		if (chatMessage.status.equals("success")){
			statusIcon.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.INVISIBLE);
		}
		else{
			retryButton.setImageResource(R.drawable.chat_retry);
			retryButton.setVisibility(View.VISIBLE);
		}

		// Only sender "user" puts the bubble on the left; any other sender goes right and always
		// shows the status icon, overriding the retry choice above.
		if (chatMessage.sender.equals("user")){
			
			avatar.setImageResource(R.drawable.chat_you);
			messageText.setBackgroundResource(R.drawable.bubble_a);
			container.setGravity(Gravity.LEFT);
			
		}
		else{
			
			avatar.setImageResource(R.drawable.chat_support);
			messageText.setBackgroundResource(R.drawable.bubble_b);
			container.setGravity(Gravity.RIGHT);
			
			statusIcon.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.INVISIBLE);
		}
		
		retryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The message is looked up by position when clicked. The same ChatMessage object is
				// passed so the sender can update it in place.
				ChatMessage message = messages.get(position);
				sender.send(message.text, message,MessageAdapter.this);
				// Redraws the list once the resend has been started.
				notifyDataSetChanged();
			}
		});

		return view;
	}

	/**
	 * Appends a new "pending" user message to the shared list and hands it to the sender; callers
	 * must call notifyDataSetChanged themselves, as addbtn does.
	 */
	public static void sendMessage(final String text, String date,MessageAdapter adapter)
	{
		ChatMessage message = new ChatMessage(text, "user", "pending", date);
		messages.add(message);
		sender.send(text, message, adapter );
	
	}

}

/*
 * Shortens long text to a preview and switches between the preview and the full text on each tap.
 * The width limit comes from the trimLength layout attribute and defaults to 18. Every setText
 * call stores both versions of the text and the last buffer type. The expanded flag then picks
 * which version is passed to the parent class.
 */
package torrolor.face.downloader.mobile.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import torrolor.face.downloader.R;

public class ExpandableTextView extends TextView
	{
	/**
	 * While this flag is true, the shortened text is shown. It starts true, so a new view opens on
	 * the preview.
	 */
	private boolean					expanded		= true;
	private int						maxLength;
	private CharSequence			fullText;
	private CharSequence			collapsedText;
	private TextView.BufferType		bufferType;

	public ExpandableTextView(Context context)
		{
		this(context, null);
		}

	public ExpandableTextView(Context context, AttributeSet attrs)
		{
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		maxLength = a.getInt(R.styleable.ExpandableTextView_trimLength, 18);
		a.recycle();
		// The parent constructor set the layout's text before maxLength was read: shorten it again.
		setText(fullText, bufferType);

		// A tap flips the flag and redraws at once from the stored text, so there is no need to
		// call setText again.
		setOnClickListener(new View.OnClickListener()
		{
			public final void onClick(View view)
				{
				expanded = !expanded;
				updateDisplayText();
				requestFocusFromTouch();
				}

		});
		
		}
	
	private void updateDisplayText()
		{
		super.setText(expanded ? collapsedText : fullText, bufferType);
		}

	@Override
	public void setText(CharSequence text, TextView.BufferType type)
		{
		fullText = text;
		// The preview keeps maxLength + 1 characters. With 18 and a 30-character string, it keeps
		// 19 characters and then adds the suffix. Null text, and text of maxLength characters or
		// fewer, is kept as it is.
		collapsedText = fullText != null && fullText.length() > maxLength ? new SpannableStringBuilder(fullText, 0, maxLength + 1).append(" ...Read More") : fullText;
		bufferType = type;
		updateDisplayText();
		}
	
	}

/*
 * Runs the support chat screen. It opens the chat database, loads every row of the support table
 * into the message list shown through MessageAdapter, and lets the user send, clear or leave.
 * Sending appends a pending message through the adapter and stores the same row in the table. A
 * static flag is set from the lifecycle callbacks.
 */
package torrolor.face.downloader.support;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import torrolor.face.downloader.R;
import torrolor.face.downloader.roundZone;
import torrolor.face.downloader.support.model.DatabaseHelper;
import torrolor.face.downloader.support.model.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SUPPORT extends Activity
{

	EditText input;
	SQLiteDatabase database;
	/**
	 * Built once when the class loads, from the external storage path.
	 */
	public static final String downloadDir = Environment
			.getExternalStorageDirectory().getPath() + "/DownloadVMIX";
	public static boolean visible;

	/**
	 * Set in onCreate to the most recently created instance and never cleared in this class.
	 */
	public static Activity currentActivity;

	ListView listView;
	ArrayList<ChatMessage> messages;

	MessageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		

		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		setContentView(R.layout.act_with);

		database = new DatabaseHelper().getDatabase(this);
		currentActivity = this;

		listView = (ListView) findViewById(R.id.lv);
		input = (EditText) findViewById(R.id.ev);

		messages = new ArrayList<ChatMessage>();

		// The adapter keeps this same list object, so the rows loaded below appear through it.
		adapter = new MessageAdapter(this, messages);
		listView.setAdapter(adapter);

		// Columns are read by index in table order, which must match the ChatMessage argument order
		// (text, sender, status, date).
		Cursor cursor = database.rawQuery("SELECT * FROM support", null);

		// An empty table returns early with an empty list; the cursor is closed on both paths.
		if (cursor.getCount() == 0)
		{
			cursor.close();
			return;
		}

		while (cursor.moveToNext())
		{
			ChatMessage message = new ChatMessage(cursor.getString(0),
					cursor.getString(1), cursor.getString(2),
					cursor.getString(3));

			messages.add(message);

		}
		cursor.close();
	}


	/**
	 * Deletes every row of the support table, empties the shared list, then redraws.
	 */
	public void ClearData(View view)
	{
		database.execSQL("delete from support");
		messages.clear();
		adapter.notifyDataSetChanged();
	}

	public void OnBack(View view)
	{
		startActivity(new Intent(this, roundZone.class));
		finish();
	}

	
	
	public void addbtn(View view)
	{
		// The pattern gives day and short month followed by the time in brackets, which
		// MessageAdapter splits onto a second line at '['.
		String date = new SimpleDateFormat("dd/MMM[h:mm a]").format(new Date());
		String message = input.getText().toString();
		
		// Only empty input is refused with a toast; whitespace-only text is still sent.
		if( message.isEmpty() ){
			Toast.makeText(getApplicationContext(), "Please enter Message", Toast.LENGTH_SHORT).show();
		return;}
		
		
		// The message is listed and handed to the sender before the insert, so a failed insert
		// still leaves it on screen.
		MessageAdapter.sendMessage(message, date, adapter);
		
		try
		{
			// Column order text, sender, status, date matches the order onCreate reads back; any
			// SQLiteException is caught and ignored.
			database.execSQL("INSERT INTO support VALUES(?,'user','pending',?);",
					new Object[] { message, date });
		 
		}
		catch (SQLiteException e)
		{ }
		
		adapter.notifyDataSetChanged();
		input.setText("");
	}
	

	@Override
	public void onPause()
	{
		super.onPause();
		visible = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		visible = true;
		// Redraws the list each time the screen resumes.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		visible = true;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// visible is false only after onStop or onDestroy.
		visible = false;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		visible = false;
	}

}

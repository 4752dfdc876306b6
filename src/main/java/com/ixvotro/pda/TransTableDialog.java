/*
 * Lets the user pick a source table and a target table through two TableChooseDialog pickers,
 * storing each one's name and id, and on OK sends a "movetable" command to the server whose
 * address is read from the default shared preferences under "URL". The type given to the
 * constructor sets both the title texts and the "combine" flag: 0 means a plain move, any other
 * value means combine. The request runs in a background AsyncTask after the dialog closes, and the
 * task's integer result is turned into a centred toast on the UI thread.
 */
package com.ixvotro.pda;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotro.pda.net.ClientSocket;

import org.json.JSONObject;

public class TransTableDialog extends Dialog implements View.OnClickListener 
{
	/**
	 * from_id and to_id stay 0 until a table is picked, and OK treats 0 as "not chosen", so a
	 * table whose id is 0 can never be sent.
	 */
	private int from_id;
	private int to_id;
	private EditText edit_from;
	private EditText edit_to;
	private int type;
	private Button okButton;
	private Button cancelButton;
	private Context mContext;
	
	public TransTableDialog(Context context, int t) 
	{
		super(context, R.style.MyTheme);
		setContentView(R.layout.transtable_dialog);	
		type = t;	
		mContext = context;
		
		okButton = (Button) findViewById(R.id.button_ok);			
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.button_cancel);			
		cancelButton.setOnClickListener(this);
		edit_from = (EditText) findViewById(R.id.edit_from);
		edit_to = (EditText) findViewById(R.id.edit_to);
		TextView tt = (TextView) findViewById(R.id.text_title);
		TextView tto = (TextView) findViewById(R.id.textView_to);
		if(type == 0)
		{
			tt.setText(R.string.transtbl);
			tto.setText(R.string.transtblto);
		}
		else
		{
			tt.setText(R.string.combtbl);
			tto.setText(R.string.combtblto);
		}
		
		Button b1 = (Button) findViewById(R.id.button_choose1);
		b1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				final TableChooseDialog dialog = new TableChooseDialog(getContext());					
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog2) 
					{						
						// When the picker closes with sel_tbl still null, the earlier text and id
						// are left as they were.
						if(dialog.sel_tbl != null)
						{
							edit_from.setText(dialog.sel_tbl.name);
							from_id = dialog.sel_tbl.table_id;
						}
					}
				});
					
				dialog.show();	
			}
		});
		
		Button b2 = (Button) findViewById(R.id.button_choose2);
		b2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				final TableChooseDialog dialog = new TableChooseDialog(getContext());					
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog2) 
					{						
						if(dialog.sel_tbl != null)
						{
							edit_to.setText(dialog.sel_tbl.name);
							to_id = dialog.sel_tbl.table_id;
						}
					}
				});
					
				dialog.show();	
			}
		});
		// Shows the soft keyboard as soon as the dialog window appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId())
		{
		case R.id.button_ok:
			if(from_id == 0 || to_id == 0)
			{
				Toast toast = Toast.makeText(getContext(), R.string.tableempty, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else
			{
				// The task reads from_id, to_id and type from this dialog object while running in
				// the background; dismissing does not clear them, and the outcome is still shown
				// later as a toast through getContext().
				new SendTask().execute();
				dismiss();
			}
			break;
		case R.id.button_cancel:
			dismiss();
			break;
		}
	}

	private class SendTask extends AsyncTask<Void, Integer, Integer> 
	{	
		@Override
		protected Integer doInBackground(Void... params)
		{			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
			String url = sp.getString("URL", "");	
			
			ClientSocket cs = new ClientSocket(url);
			JSONObject jo = new JSONObject();
			try {
				jo.put("command", "movetable");			
				jo.put("employee", TouchPosApp.user_id);
				jo.put("from", from_id);
				jo.put("to", to_id);
				if(type == 0)
					jo.put("combine", false);
				else
					jo.put("combine", true);
				// The server's reply code becomes the task result; any exception, whether from
				// building the JSON or from the socket, is printed and the task returns null
				// instead.
				return cs.sendCommand(jo);
			}
			catch (Exception e) 
			{				
				e.printStackTrace();				
			}						
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer res)
		{
			// The null check must come first, because comparing a null Integer with 0 would unbox
			// it and throw; for example, a reply of 0 shows operationok, while a null result falls
			// to the generic failure text.
			if(res != null && res == 0)
			{
				Toast toast = Toast.makeText(getContext(), R.string.operationok, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else
			{								
				String str =mContext.getString(R.string.tablefail);
				// no result (request failed) keeps the generic failure message
				if(res != null)
				{
					// Each known code picks its own message, for example -2 shows tablefail3 and 1
					// shows the privilege text; an unlisted code such as 3 matches no case and
					// keeps the generic tablefail text.
					switch(res)
					{
					case -1:
						str = mContext.getString(R.string.tablefail2);
						break;
					case -2:
						str = mContext.getString(R.string.tablefail3);
						break;
					case -3:
						str = mContext.getString(R.string.tablefail4);
						break;
					case 1:
						str = mContext.getString(R.string.privilege);
						break;
					case 2:
						str = mContext.getString(R.string.tablefail1);
						break;
					}
				}
				Toast toast = Toast.makeText(getContext(), str, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
}

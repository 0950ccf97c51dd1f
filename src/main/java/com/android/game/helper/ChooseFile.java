/*
 * Shows a modal dialog for browsing files from the external storage root and picking one file. The
 * constructor fills m_items through listDirs and shows them through DirAdapter, which draws each
 * row from that same list. A tap on a folder moves m_currentDir, refills m_items and installs a
 * new adapter. A tap on a file closes the dialog and passes its absolute path to the Result
 * callback. The dialog is shown from inside the constructor, so creating the object is all a
 * caller has to do.
 */
package com.android.game.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TelleTor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChooseFile implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener
{
	/**
	 * Shared backing list: the adapter draws rows from it by position and onItemClick looks up the
	 * same position, so both must read the list from the same listDirs pass.
	 */
	List<File> m_items = new ArrayList<File>();
	File m_currentDir;
	
	int m_ic_folder_parent;
	int m_ic_folder;
	int m_ic_file;
	
	Result m_result = null;
	
	ListView m_list;
	AlertDialog m_alertDialog;
	
	public ChooseFile(Context ctx, Result result, int title, int ic_folder_parent, int ic_folder, int ic_file) 
	{
		m_result = result;
		
		m_currentDir = Environment.getExternalStorageDirectory();
		
		m_ic_folder_parent = ic_folder_parent;
		m_ic_folder = ic_folder;
		m_ic_file = ic_file;
		
		// Must run before the adapter is built, because DirAdapter wraps m_items and renders
		// whatever it holds at that moment.
		listDirs();
		
		DirAdapter adapter = new DirAdapter(ctx, R.layout.simple_list_item_1);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);

		builder.setAdapter(adapter, this);
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		
		m_alertDialog = builder.create();
		m_list = m_alertDialog.getListView();
		// Replaces the item listener the builder set up for the list, so taps on entries are
		// handled by onItemClick below.
		m_list.setOnItemClickListener(this);
		
		m_alertDialog.show();
	}
    
    /**
     * Receives the absolute path of the chosen file, after the dialog has already been cancelled.
     */
    public interface Result
    {
    	public void onChooseFile(String path);
    }
	
	/**
	 * Rebuilds m_items for m_currentDir: first a ".." entry unless the directory has no parent,
	 * then the subdirectories, then the other entries, each group sorted by lowercased name. For
	 * example, "b.txt", "Music", "a.txt" and "docs" become "..", "docs", "Music", "a.txt",
	 * "b.txt".
	 */
	private void listDirs()
	{
		m_items.clear();
		
		if(m_currentDir.getParent() != null)
			m_items.add(new File(".."));
		
		List<File> directories = new ArrayList<File>();
		List<File> filenames = new ArrayList<File>();
		File[] files = m_currentDir.listFiles();
		
		// listFiles gives null when the directory cannot be read, and the list then holds at most
		// the ".." entry, so the user can still go back up.
		if(files != null)
		{
			for (File file : files)
			{
				if (file.isDirectory())
					directories.add(file);
				else
					filenames.add(file);
			}
		
			Collections.sort(directories, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					return lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName().toLowerCase(Locale.getDefault()));
				}
			});
			
			Collections.sort(filenames, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
					return lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName().toLowerCase(Locale.getDefault()));
				}
			});
			
			for(File file : directories)
				m_items.add(file);
			for(File file : filenames)
				m_items.add(file);
		}
	}
	
	public class DirAdapter extends ArrayAdapter<File>
	{
		public DirAdapter(Context context, int resid)
		{
			super(context, resid, m_items);
		}
		
		@Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
			Resources res = getContext().getResources();

			TextView textview = (TextView) super.getView(position, convertView, parent);
			
			if(textview != null)
			{
				File file = m_items.get(position);
				// Picks the icon by entry kind: the parent entry, a folder, or anything else shown
				// as a file.
				if(file == null || (file.isDirectory() && file.getName().compareTo("..") == 0))
				{
					textview.setText("..");
					textview.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(m_ic_folder_parent), null, null, null);
				}
				else
				{
					if(file.isDirectory())
					{
						textview.setText(file.getName());
						textview.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(m_ic_folder), null, null, null);
					}
					else
					{
						textview.setText(file.getName());
						textview.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(m_ic_file), null, null, null);
					}
				}
			}
			
			return textview;
	    }
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Ignores positions outside m_items, such as a tap that arrives while the list is being
		// replaced.
		if(position >= 0 && position < m_items.size())
		{
			File file = m_items.get(position);
			
			// Anything that is not a regular file, whether a folder or the ".." entry, navigates
			// instead of selecting.
			if(file.isFile())
			{
				m_alertDialog.cancel();
				
				m_result.onChooseFile(file.getAbsolutePath());
			}
			else
			{
				// ".." moves to the parent of m_currentDir instead of using the relative ".." File
				// itself, and any other entry becomes the new current directory.
				if(file.getName().equals(".."))
					m_currentDir = m_currentDir.getParentFile();
				else
					m_currentDir = m_items.get(position);
				
				listDirs();
				// A fresh adapter over the refilled m_items is set so that the list redraws with
				// the new directory's contents.
				DirAdapter adapter = new DirAdapter(parent.getContext(), R.layout.simple_list_item_1);
				m_list.setAdapter(adapter);
			}
		}
	}
}

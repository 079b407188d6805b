package dravonia.yatoyato.ennlibs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class FileListView extends ListView implements AdapterView.OnItemClickListener
{
	// Constant field
	private static final String TAG = FileListView.class.getSimpleName();
	/**
	 * Marks a directory or file that has not been set. Fields are compared to it with equals,
	 * which compares abstract paths rather than identity.
	 */
	private static final File NULL_FILE = new File(TAG);

	// Data set
	private File mChildFiles[];
	private File mLimitAccessibleDirectory;
	private File mCurrentDirectory;
	private File mSelectecdFile;

	// Event
	private OnItemClickListener mItemClickListener;
	private FileFilter mFileFilter;

	public FileListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	public FileListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public FileListView(Context context)
	{
		super(context);
		initialize();
	}

	/**
	 * Initialize data set, resources and views.
	 */
	protected void initialize()
	{
		initDataSet();
		initResources();
		initViews();
	}

	private void initDataSet()
	{
		// Every field starts at NULL_FILE, so the equals checks below have a non-null receiver
		// until a setter stores null.
		mLimitAccessibleDirectory = NULL_FILE;
		mCurrentDirectory = NULL_FILE;
		mSelectecdFile = NULL_FILE;
		mChildFiles = new File[0];
	}

	private void initResources()
	{
		mFileFilter = new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				return !file.isHidden();
			}
		};
	}

	private void initViews()
	{
		// A no-op default is used until a caller sets a listener.
		mItemClickListener = new OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View childView, int position, long id) { }			
		};

		// The view listens to its own clicks. The overridden setOnItemClickListener stores the
		// caller's listener instead, so navigation always runs first and the caller is notified
		// afterwards.
		super.setOnItemClickListener(this);
	}

	/**
	 * update data set or other.
	 */
	protected void updateComponent()
	{
		updateDataSet();
		updateViews();
	}

	protected void updateDataSet()
	{
		// Update child files.
		mChildFiles = mCurrentDirectory.listFiles(mFileFilter);
		// listFiles returns null when the path is not a readable directory, and mChildFiles is
		// then left null.
		if (mChildFiles != null)
		{
			// Directories first, then by name ignoring case.
			Arrays.sort(mChildFiles, new Comparator<File>()
			{

				@Override
				public int compare(File lhs, File rhs)
				{
					// Directories sort before files, and names within each group ignore case. For
					// example, directories "Music", "docs" and files "b.txt", "A.txt" sort as
					// docs, Music, A.txt, b.txt.
					return lhs.isDirectory() && rhs.isDirectory() ? lhs.getName().compareToIgnoreCase(rhs.getName()) :
						lhs.isDirectory() ? -1 :
							rhs.isDirectory() ? 1 :
								lhs.getName().compareToIgnoreCase(rhs.getName());
				}
			});
		}
	}

	protected void updateViews()
	{
		// Assumes the adapter is a BaseAdapter, since any other ListAdapter fails this cast.
		BaseAdapter adapter = (BaseAdapter)getAdapter();
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The item click listener that used to obtain user's event.
	 */
	@Override
	public void setOnItemClickListener(OnItemClickListener listener)
	{
		mItemClickListener = listener;
	}

	// OnItemClickListener implementations
	@Override
	public void onItemClick(AdapterView<?> parent, View childView, int position, long id)
	{
		// Position indexes mChildFiles directly, so the adapter must list items in the same order
		// as getChildFiles.
		File file = mChildFiles[position];
		if (file.isDirectory())
		{
			// When selected item is directory, move current directory.
			mCurrentDirectory = file;
			updateComponent();
		}
		else
		{
			// Select file.
			mSelectecdFile = file;
		}

		if (mItemClickListener != null)
		{
			mItemClickListener.onItemClick(parent, childView, position, id);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// Checking current directory.
		if (mCurrentDirectory.equals(NULL_FILE))
		{
			// setCurrentDirectory must be called before setAdapter.
			throw new IllegalStateException("You must set current directory the listview display.");
		}

		super.setAdapter(adapter);		
	}


	// Public method
	/**
	 * Move current directory to parent directory.
	 * If current directory is access limit directory or parent directory is not exist, 
	 * this operation will be not moved yet.
	 * @return true if current directory was moved to parent directory.
	 */
	public boolean moveToParentDirectory()
	{
		boolean moved = false;
		// Don't move beyond the access limit directory.
		if (!isAccessLimitDirectory())
		{
			// getParentFile returns null at the filesystem root or for a single-name relative
			// path.
			if (mCurrentDirectory.getParentFile() != null)
			{
				mCurrentDirectory = mCurrentDirectory.getParentFile();
				mSelectecdFile = NULL_FILE;
				updateComponent();
				moved = true;
			}
		}
		return moved;
	}

	boolean isAccessLimitDirectory()
	{
		// Paths are compared, so the limit and current directories must use the same form, such as
		// both absolute, for the stop to apply.
		return mLimitAccessibleDirectory.equals(mCurrentDirectory);
	}

	// Getter and Setter
	public File getCurrentDirectory()
	{
		return mCurrentDirectory;
	}

	public File getSelectecdFile()
	{
		// Returns null while no file has been selected.
		return mSelectecdFile.equals(NULL_FILE) ? null : mSelectecdFile;
	}

	public File[] getChildFiles()
	{
		return mChildFiles;
	}

	public void setLimitAccessibleDirectory(File limitDirectory)
	{
		mLimitAccessibleDirectory = limitDirectory;
	}

	public void setLimitAccessibleDirectoryPath(String absolutePath)
	{
		setLimitAccessibleDirectory(new File(absolutePath));
	}

	public void setCurrentDirectory(File currentDirectory)
	{
		mCurrentDirectory = currentDirectory;
		updateComponent();
	}

	public void setCurrentDirectoryPath(String absolutePath)
	{
		setCurrentDirectory(new File(absolutePath));
	}

	public void setFileFilter(FileFilter filter)
	{
		mFileFilter = filter;
		updateComponent();
	}
}

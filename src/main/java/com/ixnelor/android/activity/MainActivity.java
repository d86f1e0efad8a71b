/*
 * Lists data files and filters them by search text through a shared index,
 * CustomApplication.instance.groups, which maps lowercase keys to per-file entries keyed by file
 * name. indexFile adds each file twice, under its option name and under its file-name prefix, and
 * reloadFiles rebuilds the whole index from the directory. refreshResults turns the index into the
 * list: it matches the search text as a substring of the keys. The action bar's visibility marks
 * selection mode, and the send and delete buttons act on the checked entries, then leave that
 * mode.
 */
package com.ixnelor.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnelor.android.option.BaseOption;
import com.ixnelor.android.option.OptionGroup;
import com.ixnelor.android.option.OptionTree;
import com.ixnelor.android.units.ad.AdHelper;
import com.ixnelor.android.units.file.SAFFile;
import com.ixnelor.android.units.file.SendFilesActivity;
import com.ixnelor.android.units.tools.TouchFeedbackListener;
import com.ixnelor.android.units.tools.TwoButtonDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lists the data files grouped by search key; a long press or the popup's send action switches the
 * list into multi-select mode for deletion or sending.
 */
public class MainActivity extends SelectImageActivity implements View.OnClickListener
{
	/**
	 * Its visibility is the selection-mode flag: onKeyDown and enterSelectionMode test it rather
	 * than asking the adapter.
	 */
	private LinearLayout actionBar;
	private LinearLayout bottomBar;
	private View addButton;

	private TextView cancelButton;
	private TextView selectAllButton;
	private TextView deleteButton;
	private TextView countText;

	private SelectImageAdapter adapter;
	private ListView listView;
	private EditText searchBox;

	/**
	 * The query last applied to the list; refreshResults skips the rebuild while the lowercased
	 * search text still equals it, unless forced.
	 */
	private String lastQuery = "";
	/**
	 * Parsed options by file name, so reloads don't read each file again; reloadFiles leaves it
	 * intact, and only deletion removes entries.
	 */
	private Map<String, OptionGroup> optionCache = new HashMap<String, OptionGroup>();
	/**
	 * Number of files seen by the last reloadFiles; onStart reloads only when the directory's
	 * current count differs from it.
	 */
	private int fileCount = 0;
	/**
	 * Entries shown by the adapter, in descending file-name order.
	 */
	private List<ItemFileEntry> results = new ArrayList<ItemFileEntry>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_main);

		if (AdHelper.shouldShowAd(this))
		{
			AdHelper.createCacheFile();
		}

		new AdHelper().checkUpdate(this, false);

		actionBar = (LinearLayout) findViewById(R.id.layout_select_bar);
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		deleteButton = (TextView) findViewById(R.id.btn_delete);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);
		countText = (TextView) findViewById(R.id.text_count);
		selectAllButton = (TextView) findViewById(R.id.btn_select_all);

		cancelButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);

		View optionButton = findViewById(R.id.img_choose_option);
		optionButton.setOnClickListener(this);
		optionButton.setOnTouchListener(new TouchFeedbackListener(optionButton));

		ImageView refreshButton = (ImageView) findViewById(R.id.imgRefresh);
		refreshButton.setOnClickListener(this);
		refreshButton.setOnTouchListener(new TouchFeedbackListener(refreshButton));

		addButton = findViewById(R.id.img_create);
		addButton.setOnClickListener(this);
		addButton.setOnTouchListener(new TouchFeedbackListener(addButton));

		searchBox = (EditText) findViewById(R.id.edt_search_search);
		searchBox.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		// Each edit calls refreshResults(false), which rebuilds only if the lowercased text
		// differs from lastQuery.
		searchBox.addTextChangedListener(new TextWatcher()
		{

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				refreshResults(false);
			}
		});

		listView = (ListView) findViewById(R.id.listview);
		adapter = new SelectImageAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ItemClickListener());
		// Returning true consumes the long press, so the item click listener does not also toggle
		// or open the pressed row.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				enterSelectionMode(position);
				return true;
			}
		});
	}

	@Override
	protected void onStart()
	{
		AdHelper.loadBannerAd(this, AdHelper.getFirstAppId(), (LinearLayout) findViewById(R.id.layoutAdmob));
		super.onStart();

		// A null listing counts as zero files; with fileCount starting at 0, an empty directory on
		// first start causes no reload.
		int currentFileCount = 0;
		File[] files = (new SAFFile(CustomApplication.getXopDir())).listFiles();
		if (files != null)
		{
			currentFileCount = files.length;
		}

		if (currentFileCount != fileCount)
		{
			reloadFiles();
		}

		// Runs even without a reload, so rows redraw after returning from another activity.
		adapter.notifyDataSetChanged();
	}

	// Indexes the file both under its option name and under the first 8 characters of its file name
	public void indexFile(File file, OptionGroup overrideOptions)
	{
		try
		{
			// Options passed in, as for a newly created file, overwrite the cache entry; otherwise
			// the cache is tried before parsing the file.
			OptionGroup options = overrideOptions;
			if (options == null)
			{
				options = optionCache.get(file.getName());
				if (options == null)
				{
					options = OptionTree.loadFromFile(file);
					optionCache.put(file.getName(), options);
				}
			}
			else
			{
				optionCache.put(file.getName(), options);
			}

			// A second file with the same option name joins the same inner map; a repeated file
			// name replaces its earlier entry.
			Map<String, ItemFileEntry> nameMap = CustomApplication.instance.groups.get(options.name().toLowerCase());
			if (nameMap == null)
			{
				nameMap = new HashMap<String, ItemFileEntry>();
				CustomApplication.instance.groups.put(options.name().toLowerCase(), nameMap);
			}
			nameMap.put(file.getName(), new ItemFileEntry(options, file));

			// A name shorter than 8 characters is its own prefix.
			String prefix = file.getName().substring(0, Math.min(8, file.getName().length())).toLowerCase();
			// The file is also indexed under its prefix, so searching by the start of a file name
			// finds it; for example "Shopping_list" gives the key "shopping".
			Map<String, ItemFileEntry> prefixMap = CustomApplication.instance.groups.get(prefix);
			if (prefixMap == null)
			{
				prefixMap = new HashMap<String, ItemFileEntry>();
				CustomApplication.instance.groups.put(prefix, prefixMap);
			}
			prefixMap.put(file.getName(), new ItemFileEntry(options, file));
		}
		catch (Exception e)
		{
			// A file that fails to load or index shows its message and is skipped; reloadFiles
			// carries on with the next file.
			Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back while in selection mode leaves the mode instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && actionBar.getVisibility() == View.VISIBLE)
		{
			exitSelectionMode();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Does nothing if already in selection mode; position -1, used by the popup's send action,
	 * enters with no row checked.
	 */
	private void enterSelectionMode(int position)
	{
		if (actionBar.getVisibility() == View.GONE)
		{
			addButton.setEnabled(false);
			actionBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);

			adapter.setSelectMode(true);
			if (position != -1)
			{
				adapter.setItemChecked(position, true);
			}

			updateCountText(adapter.getCheckedItems().length);
			adapter.notifyDataSetChanged();
		}
	}

	private void exitSelectionMode()
	{
		adapter.setSelectMode(false);
		adapter.setAllChecked(false);
		adapter.notifyDataSetChanged();

		// Resets the label because the select-all button decides what to do by comparing its
		// current text.
		selectAllButton.setText(getResources().getString(R.string.mainactivity_select_all));
		actionBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		addButton.setEnabled(true);
	}

	private void updateCountText(int count)
	{
		countText.setText(getResources().getString(R.string.mainactivity_checked) + count
				+ getResources().getString(R.string.item));
	}

	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.img_create:
			// On OK, the dialog's values build a new root option group, which is written to a new
			// file and opened in TreeActivity.
			new TextEditDialog(this, getResources().getString(R.string.title_create), Color.BLACK, BaseOption.DEFAULT_COLOR,
					Color.RED, "", "", false, 100, 0, true)
			{
				@Override
				protected void onOkClicked()
				{
					try
					{
						OptionGroup options = OptionTree.createRoot(getMainText(), getLabelText());
						options.setNameColor(getMainColor());
						options.setLineColor(getUnderlineColor());
						options.setLineHeight(getShadowDistance());
						options.setLink(getUrl().trim());
						options.configure(getMainTextSize(), isMainBold(), isMainItalic(), isMainUnderline(), isMainStrike());
						options.applyStyle(getLabelTextSize(), isLabelBold(), isLabelItalic(), isLabelUnderline(), isLabelStrike());

						options.setCommentColor(getLabelColor());
						options.setNumberingFile(getChosenText());
						options.setIconFile(getImagePath());
						options.setNumberingShown(isFileChecked());
						options.setIconShown(isStyleChecked());
						options.setFrameShown(isLinkChecked());
						options.setLineShown(isExtraChecked());
						options.setLineLength(getShadowRadius());
						options.setImageSize(getSelectedType());

						File createdFile = CustomApplication.createXopFile(options);
						// Indexing with the options just built avoids parsing the new file, and
						// the forced refresh shows it even though the query is unchanged.
						indexFile(createdFile, options);
						refreshResults(true);
						// TreeActivity receives the entry through this static field, so it must be
						// set before starting the activity.
						CustomApplication.pendingExport = new ItemFileEntry(options, createdFile);
						startActivity(new Intent(MainActivity.this, TreeActivity.class));
					}
					catch (Exception e)
					{
						Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				protected void onCancelClicked()
				{
				}
			}.show();

			break;
		case R.id.img_choose_option:
			new MoreActionPopup(this)
			{
				@Override
				protected void onSendFiles()
				{
					enterSelectionMode(-1);
				}
			}.togglePopup(findViewById(R.id.img_choose_option));

			break;
		case R.id.imgRefresh:
			// Clearing the text fires afterTextChanged; if the box was already empty nothing is
			// rebuilt.
			searchBox.setText("");
			break;
		case R.id.btn_select_all:
			// The label text is the toggle state: "select all" checks every row and switches the
			// label, otherwise all are unchecked.
			if (selectAllButton.getText().toString()
					.equals(getResources().getString(R.string.mainactivity_select_all)))
			{
				selectAllButton.setText(getResources().getString(R.string.mainactivity_disSelect_all));
				adapter.setAllChecked(true);
			}
			else
			{
				selectAllButton.setText(getResources().getString(R.string.mainactivity_select_all));
				adapter.setAllChecked(false);
			}

			updateCountText(adapter.getCheckedItems().length);
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_cancel:
			exitSelectionMode();
			break;
		case R.id.btn_send:
			// The checked trees' files go to SendFilesActivity as MoreActionPopup hands a file on;
			// several are sent as one zip.
			ItemFileEntry[] itemsToSend = adapter.getCheckedItems();
			// Checked items are read first because exitSelectionMode unchecks every row.
			exitSelectionMode();
			// The files are handed to SendFilesActivity through this static array rather than
			// through the intent.
			CustomApplication.tempFiles = new File[itemsToSend.length];
			for (int i = 0; i < itemsToSend.length; i++)
			{
				CustomApplication.tempFiles[i] = itemsToSend[i].file;
			}
			Intent sendIntent = new Intent(this, SendFilesActivity.class);
			sendIntent.putExtra("title", getResources().getString(R.string.send_files_title));
			startActivity(sendIntent);
			break;
		case R.id.btn_delete:
			// Read before exitSelectionMode clears the checks; the final array is used later by
			// the dialog callback.
			final ItemFileEntry[] itemsToDelete = adapter.getCheckedItems();
			exitSelectionMode();

			new TwoButtonDialog(this, getResources().getString(R.string.mainactivity_delete_tip), getResources()
					.getString(R.string.mainactivity_sure_to_delete) + itemsToDelete.length
					+ getResources().getString(R.string.pieces))
			{
				@Override
				protected void onLeftClick()
				{
					// Each file's cache entry is dropped, and reloadFiles then rebuilds the index,
					// fileCount and the list from what remains in the directory.
					for (ItemFileEntry item : itemsToDelete)
					{
						item.file.delete();
						optionCache.remove(item.file.getName());
					}
					reloadFiles();
				}

				@Override
				protected void onRightClick()
				{
				}
			}.show();

			break;
		}
	}

	/**
	 * Time of the last normal-mode click, for a one-second guard against opening TreeActivity
	 * twice.
	 */
	private long lastClickTime = 0;

	private class ItemClickListener implements android.widget.AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The row holder is the view's tag and carries both the checkbox and the entry the row
			// shows.
			ImageItemHolder holder = (ImageItemHolder) view.getTag();
			if (adapter.isSelectMode())
			{
				// In selection mode a tap toggles the row's checkbox and records the new state in
				// the adapter.
				holder.checkBox.setChecked(!holder.checkBox.isChecked());
				adapter.setItemChecked(position, holder.checkBox.isChecked());
				updateCountText(adapter.getCheckedItems().length);
			}
			else
			{
				long now = System.currentTimeMillis();
				long elapsed = now - lastClickTime;

				// Math.abs also treats a clock that moved backwards as elapsed time; for example,
				// clicks at 5000 and 5600 ms give 600, so the second is ignored.
				if (Math.abs(elapsed) > 1000L)
				{
					Intent result = new Intent(MainActivity.this, TreeActivity.class);
					CustomApplication.pendingExport = holder.item;
					startActivity(result);
				}

				// Updated even for an ignored click, so a steady stream of taps under a second
				// apart never opens anything.
				lastClickTime = now;
			}
		}
	}

	protected void reloadFiles()
	{
		// The whole shared index is rebuilt, so entries for files no longer in the directory
		// disappear.
		CustomApplication.instance.groups.clear();
		File[] files = (new SAFFile(CustomApplication.getXopDir())).listFiles();

		if (files != null)
		{
			fileCount = files.length;
			for (File f : files)
			{
				indexFile(f, null);
			}
		}
		else
		{
			fileCount = 0;
		}

		// Forced because the query may be unchanged while the data has changed.
		refreshResults(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshResults(boolean forceRefresh)
	{
		String search = searchBox.getText().toString().toLowerCase();
		if (!lastQuery.equals(search) || forceRefresh)
		{
			// A file appears under both its option-name key and its prefix key, so the TreeMap
			// merges duplicates by file name and sorts them; an empty search matches every key.
			Map<String, ItemFileEntry> tmpMap = new TreeMap<String, ItemFileEntry>();
			for (Map.Entry<String, Map<String, ItemFileEntry>> agroup : CustomApplication.instance.groups.entrySet())
			{
				if (agroup.getKey().contains(search))
				{
					for (ItemFileEntry item : agroup.getValue().values())
					{
						tmpMap.put(item.file.getName(), item);
					}
				}
			}

			results.clear();
			for (ItemFileEntry item : tmpMap.values())
			{
				// Inserting at index 0 reverses the sorted order, so files "a", "b", "c" are
				// listed as c, b, a.
				results.add(0, item);
			}

			adapter.setItems(results);
			adapter.notifyDataSetChanged();
			lastQuery = search;
		}
	}
}

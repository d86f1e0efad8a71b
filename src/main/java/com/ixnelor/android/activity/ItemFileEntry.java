package com.ixnelor.android.activity;

import com.ixnelor.android.option.OptionGroup;

import java.io.File;

/**
 * Pairs an option tree with the file that saveXml writes it to.
 */
public class ItemFileEntry {

	public OptionGroup item;
	public File file;
	
	public ItemFileEntry(OptionGroup item, File file) {
		
		this.item = item;
		this.file = file;
	}
}

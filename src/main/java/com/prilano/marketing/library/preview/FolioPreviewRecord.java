/*
 * ORMLite table mapping for one cached preview image. Each row holds a folio id, an orientation, a
 * size, a version and the file that stores the image.
 */
package com.prilano.marketing.library.preview;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.model.Orientation;

import java.io.File;

@DatabaseTable
public class FolioPreviewRecord {
	@DatabaseField(generatedId = true)
	protected int _id;
	
	/**
	 * Width, height, folioId and orientation together form one unique combination. Version is
	 * outside it, so only one row can exist per folio, orientation and size.
	 */
	@DatabaseField(columnName = "width", uniqueCombo = true)
	protected int width = 0;

	@DatabaseField(columnName = "height", uniqueCombo = true)
	protected int height = 0;

	@DatabaseField(columnName = "folioId", uniqueCombo = true)
	protected String folioId = null;
	
	@DatabaseField(columnName = "orientation", uniqueCombo = true)
	protected Orientation orientation = null;
	
	@DatabaseField(columnName = "version")
	protected int version = 0;
	
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	protected File cachedImageFile = null;

	/**
	 * ORMLite needs a no-argument constructor to create rows by reflection.
	 */
	FolioPreviewRecord(){
		
	}
}

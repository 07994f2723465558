/*
 * Lets the user pick printer-specific advanced options for a pending print job and hands the job
 * back with those options attached. onCreate loads the stored connector for the job's printer from
 * a private file, reads the last saved choices from a preferences file named after the printer
 * model, and adds one list entry for each option the printer's type, capabilities and the Android
 * version allow. Tapping an entry opens a dialog of allowed values. Each pick stores a label and a
 * numeric code in the entry, then updateOptionStates re-applies the rules that force and lock
 * conflicting options. onResume copies the job's color mode, copies, pages and media size. OK
 * saves every code, derives a resolution from quality, printer language and media size, and
 * returns a rebuilt job as the activity result.
 */
package com.obvovan.printservice.advancedprintoptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintAttributes.MediaSize;
import android.print.PrintAttributes.Resolution;
import android.print.PrintJobInfo;
import android.printservice.PrintService;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.obvovan.printservice.R;
import com.obvovan.printservice.Utility;
import com.obvovan.printservice.WriteFile;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.device.Duplex;
import com.obvovan.sdk.common.device.printer.PaperEjectionTray;
import com.obvovan.sdk.common.device.printer.PaperFeedingTray;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintMediaType;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.device.printer.PrinterPDL;
import com.obvovan.sdk.common.presets.BrotherDevicePresets;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Implements OnClickListener so that onClick handles both the OK button and the Cancel button.
 */
public class AdvancedPrintOptionsActivity extends Activity implements OnClickListener{

	/**
	 * Set only in onCreate, from the deserialized WriteFile, and read by every later method.
	 * onCreate closes the screen when it stays null.
	 */
	private IConnector connector;
	/**
	 * Read from the launching intent in onCreate and again in onResume. On OK it is replaced by a
	 * rebuilt copy that carries the chosen advanced options.
	 */
	private PrintJobInfo printJobInfo;
	/**
	 * copies, colorMode and pageRanges are taken from the job in onResume and written unchanged
	 * into the rebuilt job on OK.
	 */
	private int copies;
	/**
	 * Standard sizes that the default, reset and conflict rules compare against. The rules match
	 * by id in onCreate and onClick, and by the portrait form of the size in updateOptionStates.
	 */
	private MediaSize mediaSizeLetter=MediaSize.NA_LETTER;
	private MediaSize mediaSizeA4=MediaSize.ISO_A4;
	private MediaSize mediaSizeA3=MediaSize.ISO_A3;
	private MediaSize mediaSizeB4=MediaSize.JIS_B4;
	private MediaSize mediaSizeB5=MediaSize.JIS_B5;
	private MediaSize mediaSize4x6=MediaSize.NA_INDEX_4X6;
	/**
	 * mediaSizePhotoL and mediaSizePhoto2L need a localized label, so onCreate builds them once
	 * resources are available.
	 */
	private MediaSize mediaSizePhotoL;
	private MediaSize mediaSizeHagaki=MediaSize.JPN_HAGAKI;
	private MediaSize mediaSizePhoto2L;
	private MediaSize mediaSizeLegal=MediaSize.NA_LEGAL;
	private MediaSize mediaSizeLedger=MediaSize.NA_LEDGER;
	private MediaSize mediaSizeA5=MediaSize.ISO_A5;
	private MediaSize mediaSizeB6=MediaSize.JIS_B6;
	private MediaSize mediaSizeA6 = MediaSize.ISO_A6;
	/**
	 * Both flags are set in onCreate. They decide whether the quality and layout entries exist in
	 * the list. When an entry is hidden, OK writes a fixed code for it instead of reading the
	 * list.
	 */
	private boolean qualityOptionShown = false;
	private boolean layoutOptionShown = false;
	/**
	 * Media size of the job being edited. The defaults, the duplex and borderless resets, the
	 * conflict rules and the resolution choice all depend on it.
	 */
	private MediaSize currentMediaSize;
	private int colorMode=0;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Maps each option key to its row in optionAdapter. Both onCreate passes visit the options
	 * under the same conditions and in the same order, so each shown key maps to its own value.
	 * SparseIntArray.get returns 0 for a key that was never put.
	 */
	private SparseIntArray optionPositions;
	/**
	 * Holds one AdvancedPrintOption per shown option. Each entry's index is the numeric code that
	 * is saved and sent, and its selected value is the label shown to the user.
	 */
	private AdvancedPrintOptionAdapter optionAdapter;
	/**
	 * Keys of the options, used through optionPositions. onCreate overwrites the key of each shown
	 * option with its running list position. A hidden option keeps the starting number given here.
	 */
	private int mediaTypeIndex = 0;
	private int qualityIndex = 1;
	private int layoutIndex = 2;
	private int duplexIndex = 4;
	private int borderlessIndex = 3;
	private int paperFeedingTrayIndex = 5;
	private int paperEjectionTrayIndex = 6;
	private int standardOutputTrayIndex = 7;
	private int halftoneIndex = 8;
	private int feedModeIndex = 9;
	private int autoCutIndex = 10;
	private int cutAtEndIndex = 11;
	private int pjPaperKindIndex = 12;
	/**
	 * Kept as a field because this dialog shows its own list, which does not close the dialog when
	 * a row is picked. The row click handler dismisses it through this reference.
	 */
	private AlertDialog halftoneDialog;
	private Resources resources;
	private PageRange[] pageRanges;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_print_options);
		setTitle(R.string.title_activity_advanced_print_options);

		resources = getResources();

		// MediaSize takes its width and height in mils, so these sizes are 3.5 x 5 inches and 5 x
		// 7 inches. The ids are private to this code, so they match only sizes built with the same
		// id.
		mediaSizePhotoL = new MediaSize("MEDIA_SIZE_PHOTO_L", resources.getString(R.string.print_attributes_media_size_photo_L), 3500, 5000);
		mediaSizePhoto2L = new MediaSize("MEDIA_SIZE_PHOTO_2L", resources.getString(R.string.print_attributes_media_size_photo_2L), 5000, 7000);

		// Each view is cast only after an instanceof check. The list view may therefore stay null,
		// and the adapter is then never attached at the end of onCreate.
		View view = findViewById(R.id.listViewOptions);
		ListView listViewOptions = null;
		if (view instanceof ListView) {
			listViewOptions = (ListView) view;
		}
		view = findViewById(R.id.button_ok);
		if (view instanceof Button) {
			okButton = (Button) view;
		}
		view = findViewById(R.id.button_cancel);
		if (view instanceof Button) {
			cancelButton = (Button) view;
		}

		//Getting print job info
		printJobInfo = getIntent().getParcelableExtra(PrintService.EXTRA_PRINT_JOB_INFO);

		// Read here because the media-size based defaults below need it before onResume runs.
		// onResume later reads it again from the same intent.
		currentMediaSize = printJobInfo.getAttributes().getMediaSize();

		// Load the stored connector of this printer
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The streams are declared outside the inner try so the finally block can close
				// whichever one was opened.
				ObjectInputStream oin=null;
				FileInputStream fis=null;
				try {
					try {
						// The file name is the value returned by Utility.getInterfaceMacAddress
						// for this job's printer id. A missing file throws, is only logged, and
						// leaves connector null.
						fis=openFileInput(Utility.getInterfaceMacAddress(printJobInfo.getPrinterId()));
						oin = new ObjectInputStream(fis);
						Object object=oin.readObject();
						// Only a WriteFile object carries the connector. Any other stored object
						// closes the screen.
						if(object instanceof WriteFile){
							WriteFile writeFile=(WriteFile)object;
							connector=writeFile.iConnector;
						}else{
							AdvancedPrintOptionsActivity.this.finish();
						}
					} catch(RuntimeException e) {
						// Runtime exceptions print a stack trace. Other exceptions, such as a
						// missing file or an unknown class, are only logged. In both cases
						// connector stays null and onCreate then closes the screen.
						e.printStackTrace();
					} catch(Exception e) {
						Utility.logMessage("AdvancedPrintOptions", Log.DEBUG, "Error");
					} finally{
						// Closing the object stream also closes the file stream beneath it, so
						// only the file stream is closed when the object stream was never created.
						if(oin!=null){
							oin.close();
						}else if(fis!=null){
							fis.close();
						}
					}
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		});
		// The read runs on a worker thread, but join makes onCreate wait for it. This way
		// connector is already set, or still null, when it is tested next.
		thread.start();

		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Without a stored connector there are no options to show, so the screen closes.
		if(connector==null){
			finish();
			return;
		}

		// One preferences file per printer model name, so saved choices are shared by every
		// printer of the same model.
		SharedPreferences sharedPreferences = getSharedPreferences(connector.getDevice().modelName, MODE_PRIVATE);

		// Photo sizes (4x6, Photo L, Photo 2L) default to glossy paper (code 0) with borderless on
		// (code 0). Every other size defaults to plain paper (2) with borderless off (1). A value
		// saved earlier overrides either default.
		int mediaTypeOption = 0;
		int borderlessOption = 0;
		if(currentMediaSize.getId().equals(mediaSize4x6.getId())
		   || currentMediaSize.getId().equals(mediaSizePhotoL.getId())
		   || currentMediaSize.getId().equals(mediaSizePhoto2L.getId())) {
			mediaTypeOption = sharedPreferences.getInt("EXTRA_MEDIA_TYPE", 0);
			borderlessOption = sharedPreferences.getInt("EXTRA_BORDERLESS", 0);
		} else {
			mediaTypeOption = sharedPreferences.getInt("EXTRA_MEDIA_TYPE", 2);
			borderlessOption = sharedPreferences.getInt("EXTRA_BORDERLESS", 1);
		}

		// Standard quality (0) is the default for the photo sizes and Hagaki, and high quality (1)
		// for all other sizes. For example, A4 with nothing saved gives 1.
		int qualityOption;
		if(currentMediaSize.getId().equals(mediaSize4x6.getId())
		   || currentMediaSize.getId().equals(mediaSizePhotoL.getId())
		   || currentMediaSize.getId().equals(mediaSizePhoto2L.getId())
		   || currentMediaSize.getId().equals(mediaSizeHagaki.getId())) {
			qualityOption = sharedPreferences.getInt("QUALITY", 0);
		} else {
			qualityOption = sharedPreferences.getInt("QUALITY", 1);
		}

		// Each default here equals the fixed code that OK writes when the option is hidden. A
		// printer that never showed an option therefore reads back the same value.
		int layoutOption = sharedPreferences.getInt("EXTRA_LAYOUT", 0);
		int duplexOption = sharedPreferences.getInt("EXTRA_DUPLEX", 0);
		int paperFeedingTrayOption = sharedPreferences.getInt("EXTRA_PAPER_FEEDING_TRAY", 0);
		int paperEjectionTrayOption = sharedPreferences.getInt("EXTRA_PAPER_EJECTION_TRAY", 1);
		int standardOutputTrayOption = sharedPreferences.getInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);

		int halftoneOption = sharedPreferences.getInt("EXTRA_HALFTONE", 3);
		int feedModeOption = sharedPreferences.getInt("EXTRA_FEED_MODE", 2);
		int pjPaperKindOption = sharedPreferences.getInt("PJ_PAPER_KIND", 1);
		int autoCutOption = sharedPreferences.getInt("EXTRA_AUTO_CUT", 1);
		int cutAtEndOption = sharedPreferences.getInt("EXTRA_CUT_AT_END", 1);

		// The empty default means no size was saved yet. The first visit then counts as a media
		// size change for the duplex and borderless resets below.
		String previousMediaSize = sharedPreferences.getString("PREVIOUS_MEDIA_SIZE_ID", "");

		// One listener serves every row. It picks the dialog by comparing the tapped entry's name
		// with the localized option titles, so entry names must match those strings exactly.
		OnItemClickListener optionClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The lookup uses the adapter row the user tapped. The per-option handlers below
				// then write back through optionPositions.
				final AdvancedPrintOption option = (AdvancedPrintOption) parent.getAdapter().getItem(position);
				if (option.getName().equals(resources.getString(R.string.option_media_type))) {
					// arrayList holds the labels shown, and indexList holds the codes stored, in
					// matching order. Outside Japan, for example, the labels are glossy and plain
					// with codes 0 and 2, so picking the second row stores 2.
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.media_type_option_glossy_paper));
					if (resources.getConfiguration().locale.getCountry().equals("JP")) {
						arrayList.add(resources.getString(R.string.media_type_option_ink_jet_paper));
					}
					arrayList.add(resources.getString(R.string.media_type_option_plane_paper));

					// Ink jet paper keeps code 1 even though it appears only in Japan. The codes
					// stay fixed, and the labels shift around them.
					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(0);
					if (resources.getConfiguration().locale.getCountry().equals("JP")) {
						indexList.add(1);
					}
					indexList.add(2);

					// AlertDialog.setItems needs a plain array, so the label list is copied into
					// one of the same length and order.
					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The dialog's row index "which" picks both the label and the code
							// from the parallel lists. updateOptionStates then re-checks the rules
							// that depend on media type.
							optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_media_type)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_quality))) {
                    // Only high quality (1) is always offered. Standard (0) and best (2) are added
                    // depending on the printer and the media size.
                    final ArrayList<String> arrayList = new ArrayList<String>();
                    final ArrayList<Integer> indexList = new ArrayList<Integer>();

					// Standard quality depends on the media type currently shown in the list, not
					// the saved one, so changing the media type first changes what this dialog
					// offers.
					final int mediaTypeIndexValue = optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).getIndex();
					// When isResolutionSupported returns false for this media type, standard
					// quality is left out and the dialog starts with high quality.
					if (isResolutionSupported(connector, mediaTypeIndexValue)) {
						arrayList.add(resources.getString(R.string.quality_option_standard_quality));
						indexList.add(0);
					}

                    arrayList.add(resources.getString(R.string.quality_option_high_quality));
                    indexList.add(1);
					// Best quality is offered only when Utility.isPortraitOnlySize accepts the
					// current media size for this connector. Otherwise the choices are standard
					// and high, or high alone.
					if (Utility.isPortraitOnlySize(connector, currentMediaSize.getId())) {
						arrayList.add(resources.getString(R.string.quality_option_best_quality));
						indexList.add(2);
					}

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(qualityIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(qualityIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_quality)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_layout))) {
					// The layout codes 0, 1 and 2 stand for one, two and four pages per sheet.
					// updateOptionStates turns borderless off for codes 1 and 2.
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.layout_option_one_in_one));
					arrayList.add(resources.getString(R.string.layout_option_two_in_one));
					arrayList.add(resources.getString(R.string.layout_option_four_in_one));

					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(0);
					indexList.add(1);
					indexList.add(2);

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(layoutIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(layoutIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_layout)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_duplex))) {
					// The duplex codes are 0 off, 1 long edge and 2 short edge. A non-zero code
					// makes updateOptionStates force plain paper and borderless off on ink jet
					// printers.
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.duplex_option_duplex_off));
					arrayList.add(resources.getString(R.string.duplex_option_duplex_long_edge));
					arrayList.add(resources.getString(R.string.duplex_option_duplex_short_edge));

					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(0);
					indexList.add(1);
					indexList.add(2);

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(duplexIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(duplexIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_duplex)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_borderless))) {
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.borderless_option_borderless_off));
					arrayList.add(resources.getString(R.string.borderless_option_borderless_on));

					// The codes are reversed against the row order, so the first row (off) stores
					// 1 and the second row (on) stores 0. The saved and sent EXTRA_BORDERLESS uses
					// the same meaning.
					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(1);
					indexList.add(0);

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(borderlessIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(borderlessIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_borderless)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_paper_feeding_tray))) {
					// Automatic selection is always the first row. Each tray is added only if the
					// printer lists it, and always in the order MP tray, then trays 1 to 5.
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.paper_feeding_tray_option_auto_select));
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.MPTray)) {
						arrayList.add(resources.getString(R.string.paper_feeding_tray_option_mptray));
					}
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray1)) {
						arrayList.add(resources.getString(R.string.paper_feeding_tray_option_tray1));
					}
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray2)) {
						arrayList.add(resources.getString(R.string.paper_feeding_tray_option_tray2));
					}
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray3)) {
						arrayList.add(resources.getString(R.string.paper_feeding_tray_option_tray3));
					}
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray4)) {
						arrayList.add(resources.getString(R.string.paper_feeding_tray_option_tray4));
					}
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray5)) {
						arrayList.add(resources.getString(R.string.paper_feeding_tray_option_tray5));
					}
					// The codes are fixed per tray (auto 0, MP 1, tray1 to tray5 2 to 6), so they
					// may skip numbers. For example, a printer with only Tray1 and Tray2 shows
					// three rows with codes 0, 2 and 3.
					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(0);
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.MPTray)) {
						indexList.add(1);
					}
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray1)) {
						indexList.add(2);
					}
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray2)) {
						indexList.add(3);
					}
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray3)) {
						indexList.add(4);
					}
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray4)) {
						indexList.add(5);
					}
					if (connector.getDevice().printer.capabilities.paperFeedingTrays.contains(PaperFeedingTray.Tray5)) {
						indexList.add(6);
					}

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(paperFeedingTrayIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(paperFeedingTrayIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_paper_feeding_tray)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_paper_ejection_tray))) {
					// Automatic output is always the first row. Tray 1, mailboxes 1 to 5, stacker
					// and sorter follow, each only when the printer lists it.
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.paper_ejection_tray_option_auto_output));
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Tray1_Output)) {
						arrayList.add(resources.getString(R.string.paper_ejection_tray_option_tray1_output));
					}
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mailbox1_Output)) {
						arrayList.add(resources.getString(R.string.paper_ejection_tray_option_mailbox1_output));
					}
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mailbox2_Output)) {
						arrayList.add(resources.getString(R.string.paper_ejection_tray_option_mailbox2_output));
					}
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mailbox3_Output)) {
						arrayList.add(resources.getString(R.string.paper_ejection_tray_option_mailbox3_output));
					}
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mailbox4_Output)) {
						arrayList.add(resources.getString(R.string.paper_ejection_tray_option_mailbox4_output));
					}
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mailbox5_Output)) {
						arrayList.add(resources.getString(R.string.paper_ejection_tray_option_mailbox5_output));
					}
					if(connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mx_Stacker)) {
						arrayList.add(resources.getString(R.string.paper_ejection_tray_option_mx_stacker));
					}
					if(connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mx_Sorter)) {
						arrayList.add(resources.getString(R.string.paper_ejection_tray_option_mx_sorter));
					}
					// The ejection codes start at 1 (auto) and run to 9 (sorter).
					// updateOptionStates unlocks the "standard output tray when full" option only
					// for the mailbox codes 3 to 7.
					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(1);
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Tray1_Output)) {
						indexList.add(2);
					}
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mailbox1_Output)) {
						indexList.add(3);
					}
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mailbox2_Output)) {
						indexList.add(4);
					}
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mailbox3_Output)) {
						indexList.add(5);
					}
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mailbox4_Output)) {
						indexList.add(6);
					}
					if (connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mailbox5_Output)) {
						indexList.add(7);
					}
					if(connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mx_Stacker)) {
						indexList.add(8);
					}
					if(connector.getDevice().printer.capabilities.paperEjectionTray
							.contains(PaperEjectionTray.Mx_Sorter)) {
						indexList.add(9);
					}

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_paper_ejection_tray)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_standard_output_tray_when_full))) {
					// The codes are 0 off and 1 on. updateOptionStates forces 0 and locks this
					// option unless a mailbox is chosen as the ejection tray.
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.standard_output_tray_when_full_option_off));
					arrayList.add(resources.getString(R.string.standard_output_tray_when_full_option_on));

					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(0);
					indexList.add(1);

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(standardOutputTrayIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(standardOutputTrayIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_standard_output_tray_when_full)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_halftone))) {
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.halftone_error_diffusion));
					arrayList.add(resources.getString(R.string.halftone_pattern_dither));
					arrayList.add(resources.getString(R.string.halftone_threshold));

					// The codes run backwards: error diffusion 3, pattern dither 2 and threshold
					// 1, matching the default 3 read from preferences.
					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(3);
					indexList.add(2);
					indexList.add(1);

					// A custom adapter draws these rows. The tapped row position indexes the
					// parallel label and code lists, so the adapter's row order must match them.
					ListView listView = new ListView(AdvancedPrintOptionsActivity.this);
					listView.setAdapter(new HalftoneOptionAdapter(AdvancedPrintOptionsActivity.this));
					listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					listView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(
								AdapterView<?> parent,
								View view, int position, long id) {
							// As in the other dialogs, the label and the code are stored together
							// and the rules are re-applied before the dialog closes.
							optionAdapter.getItem(optionPositions.get(halftoneIndex)).setSelectedValue(arrayList.get(position));
							optionAdapter.getItem(optionPositions.get(halftoneIndex)).setIndex(indexList.get(position));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
							// A dialog built with setView does not close on a row click, so it is
							// dismissed here by hand.
							if (halftoneDialog != null && halftoneDialog.isShowing()) {
								halftoneDialog.dismiss();
							}
						}
					});

					// create and show are called separately so the dialog can be kept in
					// halftoneDialog before it appears.
					halftoneDialog = new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_halftone)
							.setView(listView)
							.create();
					halftoneDialog.show();
				} else if (option.getName().equals(resources.getString(R.string.option_feed_mode))) {
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.feed_mode_free));
					arrayList.add(resources.getString(R.string.feed_mode_fixed_page));
					arrayList.add(resources.getString(R.string.feed_mode_end_of_page));
					arrayList.add(resources.getString(R.string.feed_mode_end_of_page_retract));

					// Feed mode codes run from 1 to 4 in row order, and 2 (fixed page) is the
					// default used when nothing is saved.
					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(1);
					indexList.add(2);
					indexList.add(3);
					indexList.add(4);

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(feedModeIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(feedModeIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_feed_mode)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_pj_paper_kind))) {
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.pj_paper_kind_cutsheet));
					arrayList.add(resources.getString(R.string.pj_paper_kind_roll));

					// The paper kind codes are 1 for cut sheet and 2 for roll, and 1 is the
					// default.
					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(1);
					indexList.add(2);

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(pjPaperKindIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(pjPaperKindIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_pj_paper_kind)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_auto_cut))) {
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.option_off));
					arrayList.add(resources.getString(R.string.option_on));

					// Auto cut and cut at end both use 0 for off and 1 for on, and 1 is the
					// default for each.
					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(0);
					indexList.add(1);

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(autoCutIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(autoCutIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_auto_cut)
							.setItems(basicArray, onClickListener)
							.show();
				} else if (option.getName().equals(resources.getString(R.string.option_cut_at_end))) {
					// This dialog has the same off/on lists and codes as auto cut, but writes to
					// the cut at end entry.
					final ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(resources.getString(R.string.option_off));
					arrayList.add(resources.getString(R.string.option_on));

					final ArrayList<Integer> indexList = new ArrayList<Integer>();
					indexList.add(0);
					indexList.add(1);

					String[] basicArray = new String[arrayList.size()];
					for (int i = 0; i < arrayList.size(); i++) {
						basicArray[i] = arrayList.get(i);
					}

					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							optionAdapter.getItem(optionPositions.get(cutAtEndIndex)).setSelectedValue(arrayList.get(which));
							optionAdapter.getItem(optionPositions.get(cutAtEndIndex)).setIndex(indexList.get(which));
							optionAdapter.notifyDataSetChanged();
							updateOptionStates();
						}
					};

					new AlertDialog.Builder(AdvancedPrintOptionsActivity.this)
							.setTitle(R.string.option_cut_at_end)
							.setItems(basicArray, onClickListener)
							.show();
				}
			}
		};

		// A changed media size resets duplex unless the printer keeps duplex for that size
		if(connector.getDevice().printer != null && !previousMediaSize.equals(currentMediaSize.getId())) {
			// This block and the option build below classify the printer by model type and color
			// capabilities.
			boolean isInkjet = connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET);
			boolean isLaserOrLed = connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_LASER)
					|| connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_LED);
			// A laser or LED printer counts as monochrome when its color types include every
			// preset monochrome type. It counts as non-color when they do not include every preset
			// color type.
			boolean isMonochromeLaser = isLaserOrLed && connector.getDevice().printer.capabilities.colorTypes
					.containsAll(BrotherDevicePresets.ColorTypes.MONOCHROME_MODELS);
			boolean isNonColorLaser = isLaserOrLed && !connector.getDevice().printer.capabilities.colorTypes
					.containsAll(BrotherDevicePresets.ColorTypes.COLOR_MODELS);
			// Duplex survives a size change on ink jet printers only for A4, Letter and B5, and on
			// those laser and LED printers only for A4, Legal and Letter. For example, an ink jet
			// moving from A4 to Legal resets duplex to 0.
			boolean keepsDuplex = (isInkjet && (currentMediaSize.getId().equals(mediaSizeA4.getId())
					|| currentMediaSize.getId().equals(mediaSizeLetter.getId())
					|| currentMediaSize.getId().equals(mediaSizeB5.getId())))
					|| ((isMonochromeLaser || isNonColorLaser) && (currentMediaSize.getId().equals(mediaSizeA4.getId())
					|| currentMediaSize.getId().equals(mediaSizeLegal.getId())
					|| currentMediaSize.getId().equals(mediaSizeLetter.getId())));
			// Only the local code changes here. The saved preference is rewritten when OK is
			// pressed.
			if(!keepsDuplex) {
				duplexOption = 0;
			}
		}

		// A changed media size outside the photo and common sizes resets borderless
		if(!previousMediaSize.equals(currentMediaSize.getId())
				&& !currentMediaSize.getId().equals(mediaSizePhoto2L.getId())
				&& !currentMediaSize.getId().equals(mediaSizePhotoL.getId())
				&& !currentMediaSize.getId().equals(mediaSize4x6.getId())
				&& !currentMediaSize.getId().equals(mediaSizeA4.getId())
				&& !currentMediaSize.getId().equals(mediaSizeLetter.getId())
				&& !currentMediaSize.getId().equals(mediaSizeB5.getId())
				&& !currentMediaSize.getId().equals(mediaSizeHagaki.getId())) {
			// The outer test has already ruled out the photo sizes, so for every size that reaches
			// this point the code becomes 1 (borderless off).
			if(currentMediaSize.getId().equals(mediaSize4x6.getId())
					|| currentMediaSize.getId().equals(mediaSizePhotoL.getId())
					|| currentMediaSize.getId().equals(mediaSizePhoto2L.getId())) {
				borderlessOption = 0;
			} else {
				borderlessOption = 1;
			}
		}

		// The entries are added in a fixed order: media type, quality, layout, duplex, borderless,
		// feeding tray, ejection tray, standard output tray, halftone, feed mode, paper kind, auto
		// cut, cut at end. The second pass below must follow the same order.
		ArrayList<AdvancedPrintOption> optionValues = new ArrayList<AdvancedPrintOption>();

		// k counts the entries added so far. Each shown option takes the current value as its key
		// and position.
		int k = 0;

		if(connector.getDevice().printer != null) {
			if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
				AdvancedPrintOption advancedPrintOption = null;
				// Only saved codes 0, 1 and 2 produce an entry. Any other value leaves the entry
				// null before it is added.
				if(mediaTypeOption == 0) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_media_type),
							resources.getString(R.string.media_type_option_glossy_paper), 0);
				} else if (mediaTypeOption == 1) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_media_type),
							resources.getString(R.string.media_type_option_ink_jet_paper), 1);
				} else if(mediaTypeOption == 2) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_media_type),
							resources.getString(R.string.media_type_option_plane_paper), 2);
				}
				// Ink jet paper is only offered in Japan
				if(mediaTypeOption == 1 && !resources.getConfiguration().locale.getCountry().equals("JP")) {
					// The corrected plain-paper code is saved at once, through the Utility helper,
					// for this model. It does not wait for OK.
					Utility.saveMediaType(this, connector.getDevice().modelName, 2);
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_media_type),
							resources.getString(R.string.media_type_option_plane_paper), 2);
				}
				optionValues.add(advancedPrintOption);
				mediaTypeIndex = k++;
			}
		}

		// Quality is shown on every printer except a QL connector whose model name contains the
		// listed string.
		qualityOptionShown = true;
		if (Utility.isQlAnyConnector(connector)) {
			if (connector.getDevice().modelName.contains("QL-1110NWB")) {
				qualityOptionShown = false;
			}
		}

		if (qualityOptionShown) {
			AdvancedPrintOption advancedPrintOption = null;
			if (qualityOption == 0) {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_quality),
						resources.getString(R.string.quality_option_standard_quality), 0);
			} else if (qualityOption == 1) {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_quality),
						resources.getString(R.string.quality_option_high_quality), 1);
			} else if (qualityOption == 2) {
				// A saved best quality (2) is kept only when the current size allows it. Otherwise
				// it falls back to the code that Utility.getMarginCode gives for the size.
				if (Utility.isPortraitOnlySize(connector, currentMediaSize.getId())) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_quality),
							resources.getString(R.string.quality_option_best_quality), 2);
				} else {
					// A margin code of 0 selects standard and 1 selects high. Any other code also
					// selects high and is saved as 1. For example, a code of 2 leads to high
					// quality, and 1 is stored.
					int bestQualityByMediaSize = Utility.getMarginCode(connector, currentMediaSize.getId());
					if(bestQualityByMediaSize == 0) {
						advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_quality),
								resources.getString(R.string.quality_option_standard_quality), 0);
					} else if(bestQualityByMediaSize == 1) {
						advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_quality),
								resources.getString(R.string.quality_option_high_quality), 1);
					} else {
						advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_quality),
								resources.getString(R.string.quality_option_high_quality), 1);
						bestQualityByMediaSize = 1;
					}
					// Store the fallback quality for this model
					Utility.saveQuality(this, connector.getDevice().modelName, bestQualityByMediaSize);
				}
			}
			optionValues.add(advancedPrintOption);
			qualityIndex = k++;
		}

		// Every QL connector hides layout, so OK then sends layout 0.
		layoutOptionShown = !Utility.isQlAnyConnector(connector);
		if(layoutOptionShown) {
			AdvancedPrintOption advancedPrintOption = null;
			if (layoutOption == 0) {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_layout),
						resources.getString(R.string.layout_option_one_in_one), 0);
			} else if (layoutOption == 1) {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_layout),
						resources.getString(R.string.layout_option_two_in_one), 1);
			} else if(layoutOption == 2) {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_layout),
						resources.getString(R.string.layout_option_four_in_one), 2);
			}
			optionValues.add(advancedPrintOption);
			layoutIndex = k++;
		}

		// Duplex appears only below Android M and only when the printer lists long-edge or
		// short-edge flipping. On M and above, OK neither saves nor sends EXTRA_DUPLEX.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (connector.getDevice().printer != null) {
				if (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge)
						|| connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge)) {
					AdvancedPrintOption advancedPrintOption = null;
					if (duplexOption == 0) {
						advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_duplex),
								resources.getString(R.string.duplex_option_duplex_off), 0);
					} else if (duplexOption == 1) {
						advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_duplex),
								resources.getString(R.string.duplex_option_duplex_long_edge), 1);
					} else if (duplexOption == 2) {
						advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_duplex),
								resources.getString(R.string.duplex_option_duplex_short_edge), 2);
					}
					optionValues.add(advancedPrintOption);
					duplexIndex = k++;
				}
			}
		}

		if(connector.getDevice().printer != null) {
			if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
				AdvancedPrintOption advancedPrintOption = null;
				// The saved code 1 shows "off" and 0 shows "on", in line with the reversed codes
				// of the borderless dialog.
				if(borderlessOption == 1) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_borderless),
							resources.getString(R.string.borderless_option_borderless_off), 1);
				} else if(borderlessOption ==  0) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_borderless),
							resources.getString(R.string.borderless_option_borderless_on), 0);
				}
				optionValues.add(advancedPrintOption);
				borderlessIndex = k++;
			}
		}

		if(connector.getDevice().printer != null) {
			// Feeding tray selection is offered only on LaserNetworkV3 connectors that list a
			// second tray. The ejection and standard output trays require at least one ejection
			// tray beyond the basic ones.
			if(Utility.isLaserNetworkV3Connector(connector) && hasTray2(connector)) {
				AdvancedPrintOption advancedPrintOption = null;
				if(paperFeedingTrayOption == 0) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray),
							resources.getString(R.string.paper_feeding_tray_option_auto_select), 0);
				} else if(paperFeedingTrayOption == 1) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray),
							resources.getString(R.string.paper_feeding_tray_option_mptray), 1);
				} else if(paperFeedingTrayOption == 2) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray),
							resources.getString(R.string.paper_feeding_tray_option_tray1), 2);
				} else if(paperFeedingTrayOption == 3) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray),
							resources.getString(R.string.paper_feeding_tray_option_tray2), 3);
				} else if(paperFeedingTrayOption == 4) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray),
							resources.getString(R.string.paper_feeding_tray_option_tray3), 4);
				} else if(paperFeedingTrayOption == 5) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray),
							resources.getString(R.string.paper_feeding_tray_option_tray4), 5);
				} else if(paperFeedingTrayOption == 6) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_feeding_tray),
							resources.getString(R.string.paper_feeding_tray_option_tray5), 6);
				}
				optionValues.add(advancedPrintOption);
				paperFeedingTrayIndex = k++;
			}
		}

		if(connector.getDevice().printer != null) {
			// The ejection codes run from 1 to 9. A saved value outside that range leaves the
			// entry null.
			if(Utility.isLaserNetworkV3Connector(connector) && hasExtraEjectionTray(connector)) {
				AdvancedPrintOption advancedPrintOption = null;
				if(paperEjectionTrayOption == 1) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray),
							resources.getString(R.string.paper_ejection_tray_option_auto_output), 1);
				} else if(paperEjectionTrayOption == 2) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray),
							resources.getString(R.string.paper_ejection_tray_option_tray1_output), 2);
				} else if(paperEjectionTrayOption == 3) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray),
							resources.getString(R.string.paper_ejection_tray_option_mailbox1_output), 3);
				} else if(paperEjectionTrayOption == 4) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray),
							resources.getString(R.string.paper_ejection_tray_option_mailbox2_output), 4);
				} else if(paperEjectionTrayOption == 5) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray),
							resources.getString(R.string.paper_ejection_tray_option_mailbox3_output), 5);
				} else if(paperEjectionTrayOption == 6) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray),
							resources.getString(R.string.paper_ejection_tray_option_mailbox4_output), 6);
				} else if(paperEjectionTrayOption == 7) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray),
							resources.getString(R.string.paper_ejection_tray_option_mailbox5_output), 7);
				} else if(paperEjectionTrayOption == 8) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray),
							resources.getString(R.string.paper_ejection_tray_option_mx_stacker), 8);
				} else if(paperEjectionTrayOption == 9) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_paper_ejection_tray),
							resources.getString(R.string.paper_ejection_tray_option_mx_sorter), 9);
				}

				optionValues.add(advancedPrintOption);
				paperEjectionTrayIndex = k++;
			}
		}

		if(connector.getDevice().printer != null) {
			// This entry is gated by the same test as the ejection tray, so the two always appear
			// together.
			if(Utility.isLaserNetworkV3Connector(connector) && hasExtraEjectionTray(connector)) {
				AdvancedPrintOption advancedPrintOption = null;
				if(standardOutputTrayOption == 0) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_standard_output_tray_when_full),
							resources.getString(R.string.standard_output_tray_when_full_option_off), 0);
				} else if(standardOutputTrayOption == 1) {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_standard_output_tray_when_full),
							resources.getString(R.string.standard_output_tray_when_full_option_on), 1);
				}

				optionValues.add(advancedPrintOption);
				standardOutputTrayIndex = k++;
			}
		}

		// Halftone appears for any connector that Utility.isSupportedConnector accepts.
		if(Utility.isSupportedConnector(connector)) {
			AdvancedPrintOption advancedPrintOption = null;
			if(halftoneOption == 1) {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_halftone),
						resources.getString(R.string.halftone_threshold), 1);
			} else if(halftoneOption == 2) {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_halftone),
						resources.getString(R.string.halftone_pattern_dither), 2);
			} else if(halftoneOption ==  3) {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_halftone),
						resources.getString(R.string.halftone_error_diffusion), 3);
			}

			optionValues.add(advancedPrintOption);
			halftoneIndex = k++;
		}
		if(Utility.isPjAnyConnector(connector)) {
			AdvancedPrintOption advancedPrintOption = null;
			// The stored code is passed through unchanged, so each case's entry carries its own
			// code.
			switch (feedModeOption) {
				case 1: {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_feed_mode),
							resources.getString(R.string.feed_mode_free), feedModeOption);
					break;
				}
				case 2: {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_feed_mode),
							resources.getString(R.string.feed_mode_fixed_page), feedModeOption);
					break;
				}
				case 3: {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_feed_mode),
							resources.getString(R.string.feed_mode_end_of_page), feedModeOption);
					break;
				}
				case 4: {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_feed_mode),
							resources.getString(R.string.feed_mode_end_of_page_retract), feedModeOption);
					break;
				}
			}

			optionValues.add(advancedPrintOption);
			feedModeIndex = k++;

			//Paper Kind
			advancedPrintOption = null;
			// Paper kind is built in the same PJ block right after feed mode, which keeps the two
			// keys next to each other.
			switch(pjPaperKindOption) {
				case 1: {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_pj_paper_kind),
							resources.getString(R.string.pj_paper_kind_cutsheet), pjPaperKindOption);
					break;
				}
				case 2: {
					advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_pj_paper_kind),
							resources.getString(R.string.pj_paper_kind_roll), pjPaperKindOption);
					break;
				}
			}
			optionValues.add(advancedPrintOption);
			pjPaperKindIndex = k++;
		}
		if(Utility.isQlAnyConnector(connector)) {
			AdvancedPrintOption advancedPrintOption = null;
			// Any non-zero saved value displays as "on", but the value itself is kept as the
			// entry's code.
			if(autoCutOption == 0) {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_auto_cut),
						resources.getString(R.string.option_off), autoCutOption);
			} else {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_auto_cut),
						resources.getString(R.string.option_on), autoCutOption);
			}

			optionValues.add(advancedPrintOption);
			autoCutIndex = k++;

			advancedPrintOption = null;
			if(cutAtEndOption == 0) {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_cut_at_end),
						resources.getString(R.string.option_off), cutAtEndOption);
			} else {
				advancedPrintOption = new AdvancedPrintOption(resources.getString(R.string.option_cut_at_end),
						resources.getString(R.string.option_on), cutAtEndOption);
			}

			optionValues.add(advancedPrintOption);
			cutAtEndIndex = k++;
		}

		// The adapter receives the finished list. Only after this can optionPositions and the
		// enabled flags be set.
		optionAdapter = new AdvancedPrintOptionAdapter(this, optionValues);

		// The second pass repeats the same conditions in the same order, so k here reaches the
		// same value for each key as in the first pass.
		optionPositions = new SparseIntArray();

		// k is reset so this pass numbers the adapter rows again from 0.
		k = 0;

		if(connector.getDevice().printer != null) {
			if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
				optionPositions.put(mediaTypeIndex, k++);
				optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).setEnabled(true);
			}
		}

		if(qualityOptionShown) {
			optionPositions.put(qualityIndex, k++);
			optionAdapter.getItem(optionPositions.get(qualityIndex)).setEnabled(true);
		}

		if(layoutOptionShown) {
			optionPositions.put(layoutIndex, k++);
			optionAdapter.getItem(optionPositions.get(layoutIndex)).setEnabled(true);
		}

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (connector.getDevice().printer != null) {
				if (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge) || connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge)) {
					optionPositions.put(duplexIndex, k++);
					optionAdapter.getItem(optionPositions.get(duplexIndex)).setEnabled(true);
				}
			}
		}

		if(connector.getDevice().printer != null) {
			if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
				optionPositions.put(borderlessIndex, k++);
				optionAdapter.getItem(optionPositions.get(borderlessIndex)).setEnabled(true);
			}
		}

		if(Utility.isLaserNetworkV3Connector(connector) && hasTray2(connector)) {
			optionPositions.put(paperFeedingTrayIndex, k++);
			optionAdapter.getItem(optionPositions.get(paperFeedingTrayIndex)).setEnabled(true);
		}
		if(Utility.isLaserNetworkV3Connector(connector) && hasExtraEjectionTray(connector)) {
			optionPositions.put(paperEjectionTrayIndex, k++);
			optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).setEnabled(true);
		}
		if(Utility.isLaserNetworkV3Connector(connector) && hasExtraEjectionTray(connector)) {
			optionPositions.put(standardOutputTrayIndex, k++);
			optionAdapter.getItem(optionPositions.get(standardOutputTrayIndex)).setEnabled(true);
		}

		if(Utility.isSupportedConnector(connector)) {
			optionPositions.put(halftoneIndex, k++);
			optionAdapter.getItem(optionPositions.get(halftoneIndex)).setEnabled(true);
		}
		if(Utility.isPjAnyConnector(connector)) {
			optionPositions.put(feedModeIndex, k++);
			optionAdapter.getItem(optionPositions.get(feedModeIndex)).setEnabled(true);
		}
		if(Utility.isPjAnyConnector(connector)) {
			optionPositions.put(pjPaperKindIndex, k++);
			optionAdapter.getItem(optionPositions.get(pjPaperKindIndex)).setEnabled(true);
		}
		if(Utility.isQlAnyConnector(connector)) {
			optionPositions.put(autoCutIndex, k++);
			optionAdapter.getItem(optionPositions.get(autoCutIndex)).setEnabled(true);

			optionPositions.put(cutAtEndIndex, k++);
			optionAdapter.getItem(optionPositions.get(cutAtEndIndex)).setEnabled(true);
		}

		// The display width sets the button sizes below.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Each button gets half the display width less the normal padding. For example, a 1080 px
		// display with 16 px padding gives 524 px per button.
		cancelButton.setWidth(size.x / 2 - getResources().getDimensionPixelSize(R.dimen.normal_padding));
		okButton.setWidth(size.x / 2 - getResources().getDimensionPixelSize(R.dimen.normal_padding));

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// Items become clickable only when the layout held a ListView. The listener relies on
		// optionAdapter and optionPositions, which are ready by this point.
		if(listViewOptions != null) {
			listViewOptions.setAdapter(optionAdapter);

			listViewOptions.setOnItemClickListener(optionClickListener);
		}
	}

	/**
	 * Refreshes the job details from the intent every time the screen resumes, then re-applies the
	 * option rules so that locks match the current media size.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		//Getting print job info
		printJobInfo = getIntent().getParcelableExtra(PrintService.EXTRA_PRINT_JOB_INFO);
		// The fields are cleared first and then read from the job's attributes, so none of them
		// keeps a value from an earlier resume.
		copies = 0;
		currentMediaSize=null;
		colorMode=0;
		pageRanges=null;

		PrintAttributes printAttributes=printJobInfo.getAttributes();
		currentMediaSize=printAttributes.getMediaSize();
		colorMode=printAttributes.getColorMode();
		copies=printJobInfo.getCopies();
		pageRanges=printJobInfo.getPages();

		// Needs the connector, optionAdapter and optionPositions prepared by onCreate.
		updateOptionStates();
	}

	/**
	 * On OK, saves every option code to the model's preferences, derives a resolution, rebuilds
	 * the job with the attributes and advanced options, and returns it with RESULT_OK. On Cancel,
	 * closes the screen with no result set.
	 */
	@Override
	public void onClick(View view) {
		if(view == okButton) {
			// This is the same preferences file that onCreate reads, so the codes written here
			// become the next visit's starting values for any printer of this model.
			SharedPreferences sharedPreferences = getSharedPreferences(connector.getDevice().modelName, MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The stored size id drives the duplex and borderless resets the next time onCreate
			// runs.
			editor.putString("PREVIOUS_MEDIA_SIZE_ID", currentMediaSize.getId());

			// Without printer details, EXTRA_MEDIA_TYPE is not written at all. Non-ink jet
			// printers always store plain paper (2).
			if(connector.getDevice().printer != null) {
				if (connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
					editor.putInt("EXTRA_MEDIA_TYPE", optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).getIndex());
				} else {
					editor.putInt("EXTRA_MEDIA_TYPE", 2);
				}
			}
			if ( connector.getDevice().printer != null ) {
				// When quality is hidden, the code follows the media size in the same way as the
				// default in onCreate: 0 for photo sizes and Hagaki, 1 otherwise.
				if (qualityOptionShown) {
					editor.putInt("QUALITY", optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex());
				} else {
					if (currentMediaSize.getId().equals(mediaSize4x6.getId())
							|| currentMediaSize.getId().equals(mediaSizePhotoL.getId())
							|| currentMediaSize.getId().equals(mediaSizePhoto2L.getId())
							|| currentMediaSize.getId().equals(mediaSizeHagaki.getId())) {
						editor.putInt("QUALITY", 0);
					} else {
						editor.putInt("QUALITY", 1);
					}
				}
			} else {
				// Without printer details, a hidden quality is stored as 0 whatever the media
				// size.
				if (qualityOptionShown) {
					editor.putInt("QUALITY", optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex());
				} else {
					editor.putInt("QUALITY", 0);
				}
			}
			if(layoutOptionShown) {
				editor.putInt("EXTRA_LAYOUT", optionAdapter.getItem(optionPositions.get(layoutIndex)).getIndex());
			} else {
				editor.putInt("EXTRA_LAYOUT", 0);
			}

			// This mirrors the duplex gate in onCreate. Below M, a printer without flipping stores
			// 0.
			if(connector.getDevice().printer != null) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					if (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge) ||
							connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge)) {
						editor.putInt("EXTRA_DUPLEX", optionAdapter.getItem(optionPositions.get(duplexIndex)).getIndex());
					} else {
						editor.putInt("EXTRA_DUPLEX", 0);
					}
				}
			}

			// EXTRA_BORDERLESS is stored as 1 (off) in every case except an ink jet printer, which
			// stores the listed code.
			if(connector.getDevice().printer != null) {
				if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
					editor.putInt("EXTRA_BORDERLESS", optionAdapter.getItem(optionPositions.get(borderlessIndex)).getIndex());
				} else {
					editor.putInt("EXTRA_BORDERLESS", 1);
				}
			} else {
				// Both branches write 1, so the result does not depend on the connector check.
				if (Utility.isSupportedConnector(connector)) {
					editor.putInt("EXTRA_BORDERLESS", 1);
				} else {
					editor.putInt("EXTRA_BORDERLESS", 1);
				}
			}

			// Hidden tray options store their defaults: feeding tray 0 (auto), ejection tray 1
			// (auto) and standard output tray 0 (off).
			if(Utility.isLaserNetworkV3Connector(connector) && hasTray2(connector)) {
				editor.putInt("EXTRA_PAPER_FEEDING_TRAY", optionAdapter.getItem(optionPositions.get(paperFeedingTrayIndex)).getIndex());
			} else {
				editor.putInt("EXTRA_PAPER_FEEDING_TRAY", 0);
			}
			// The ejection and standard output entries share one gate, so both are read from the
			// list together.
			if(Utility.isLaserNetworkV3Connector(connector) && hasExtraEjectionTray(connector)) {
				editor.putInt("EXTRA_PAPER_EJECTION_TRAY", optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).getIndex());
				editor.putInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", optionAdapter.getItem(optionPositions.get(standardOutputTrayIndex)).getIndex());
			} else {
				editor.putInt("EXTRA_PAPER_EJECTION_TRAY", 1);
				editor.putInt("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
			}

			// Without halftone support, the stored code is 3, which matches the default read in
			// onCreate.
			if(Utility.isSupportedConnector(connector)) {
				editor.putInt("EXTRA_HALFTONE", optionAdapter.getItem(optionPositions.get(halftoneIndex)).getIndex());
			} else {
				editor.putInt("EXTRA_HALFTONE", 3);
			}
			if(Utility.isPjAnyConnector(connector)) {
				editor.putInt("EXTRA_FEED_MODE", optionAdapter.getItem(optionPositions.get(feedModeIndex)).getIndex());
				editor.putInt("PJ_PAPER_KIND", optionAdapter.getItem(optionPositions.get(pjPaperKindIndex)).getIndex());
			} else {
				editor.putInt("EXTRA_FEED_MODE", 2);
				editor.putInt("PJ_PAPER_KIND", 1);
			}
			if(Utility.isQlAnyConnector(connector)) {
				editor.putInt("EXTRA_AUTO_CUT", optionAdapter.getItem(optionPositions.get(autoCutIndex)).getIndex());
				editor.putInt("EXTRA_CUT_AT_END", optionAdapter.getItem(optionPositions.get(cutAtEndIndex)).getIndex());
			} else {
				editor.putInt("EXTRA_AUTO_CUT", 1);
				editor.putInt("EXTRA_CUT_AT_END", 1);
			}

			// EXTRA_OPTIONS_ON is always saved as 1 once OK is pressed, and the same flag is sent
			// with the job.
			editor.putInt("EXTRA_OPTIONS_ON", 1);

			// apply writes the preferences in the background, so the code goes on to build the
			// result without waiting for the write.
			editor.apply();

			// The resolution is chosen from the printer's listed resolutions, its page-description
			// language, the quality code and the media size. It stays null when no branch matches.
			Resolution resolution = null;
			if ( connector.getDevice().printer != null ) {
				// With no resolutions listed, the quality code and the printer language decide the
				// resolution. Otherwise only the listed language group sets a resolution.
				if ( connector.getDevice().printer.capabilities.outputResolutions == null
						|| connector.getDevice().printer.capabilities.outputResolutions.size() == 0 ) {
					// Hidden quality always gives 300 x 300 dpi in this branch.
					if ( !qualityOptionShown ) {
						resolution = new Resolution("300 x 300", "300 x 300", 300, 300);
					} else {
						// For monochrome PCL, standard gives 300 dpi and high gives 600 dpi. Best
						// quality (2) matches no case, so the resolution stays null.
						if (connector.getDevice().printer.printerPDL.equals(PrinterPDL.PCL_BrotherMonochrome)) {
							if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 0) {
								resolution = new Resolution("300 x 300", "300 x 300", 300, 300);
							} else if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 1) {
								resolution = new Resolution("600 x 600", "600 x 600", 600, 600);
							}
						} else if (connector.getDevice().printer.printerPDL.equals(PrinterPDL.PostScript)) {
							// For PostScript, standard, high and best give 150, 300 and 600 dpi.
							if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 0) {
								resolution = new Resolution("150 x 150", "150 x 150", 150, 150);
							} else if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 1) {
								resolution = new Resolution("300 x 300", "300 x 300", 300, 300);
							} else if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 2) {
								resolution = new Resolution("600 x 600", "600 x 600", 600, 600);
							}
						} else if ( connector.getDevice().printer.printerPDL.equals(PrinterPDL.BrotherCommonPDL_AutoPageFlip) ||
								connector.getDevice().printer.printerPDL.equals(PrinterPDL.BrotherCommonPDL_ManualPageFlip) ||
								connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BH9) ||
								connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BHmini11) ||
								connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BH11) ||
								connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BHS13)) {
							// For this language group, photo sizes and Hagaki get twice the dpi of
							// other sizes. For example, standard on 4x6 gives 300 dpi, but
							// standard on A4 gives 150 dpi, and best is always 600 dpi.
							if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 0) {
								if ( currentMediaSize.equals(mediaSize4x6) || currentMediaSize.equals(mediaSizePhotoL)
										|| currentMediaSize.equals(mediaSizePhoto2L) || currentMediaSize.equals(mediaSizeHagaki)) {
									resolution = new Resolution("300 x 300", "300 x 300", 300, 300);
								} else {
									resolution = new Resolution("150 x 150", "150 x 150", 150, 150);
								}
							} else if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 1) {
								if ( currentMediaSize.equals(mediaSize4x6) || currentMediaSize.equals(mediaSizePhotoL)
										|| currentMediaSize.equals(mediaSizePhoto2L) || currentMediaSize.equals(mediaSizeHagaki)) {
									resolution = new Resolution("600 x 600", "600 x 600", 600, 600);
								} else {
									resolution = new Resolution("300 x 300", "300 x 300", 300, 300);
								}
							} else if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 2) {
								resolution = new Resolution("600 x 600", "600 x 600", 600, 600);
							}
						}
					}
				} else {
					// With resolutions listed, only this language group sets one. Best quality,
					// photo sizes and Hagaki give 600 dpi, and every other size gives 300 dpi.
					if (connector.getDevice().printer.printerPDL.equals(PrinterPDL.BrotherCommonPDL_AutoPageFlip)
							|| connector.getDevice().printer.printerPDL.equals(PrinterPDL.BrotherCommonPDL_ManualPageFlip)
							|| connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BH9)
							|| connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BHmini11)
							|| connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BH11)
							|| connector.getDevice().printer.printerPDL.equals(PrinterPDL.Jpeg_BHS13)) {
						// Reading the quality entry here assumes quality is shown. When it is
						// hidden, optionPositions returns whatever row sits at that key or at 0.
						if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 2) {
							resolution = new Resolution("600 x 600", "600 x 600", 600, 600);
						} else {
							if (currentMediaSize.equals(mediaSize4x6) || currentMediaSize.equals(mediaSizePhotoL)
									|| currentMediaSize.equals(mediaSizePhoto2L) || currentMediaSize.equals(mediaSizeHagaki)) {
								resolution = new Resolution("600 x 600", "600 x 600", 600, 600);
							} else {
								resolution = new Resolution("300 x 300", "300 x 300", 300, 300);
							}
						}
					}
				}
			} else {
				// Without printer details, the same quality codes give 150, 300 and 600 dpi, and
				// hidden quality gives 300 dpi.
				if ( !qualityOptionShown ) {
					resolution = new Resolution("300 x 300", "300 x 300", 300, 300);
				} else {
					if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 0) {
						resolution = new Resolution("150 x 150", "150 x 150", 150, 150);
					} else if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 1) {
						resolution = new Resolution("300 x 300", "300 x 300", 300, 300);
					} else if (optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex() == 2) {
						resolution = new Resolution("600 x 600", "600 x 600", 600, 600);
					}
				}
			}

			// The new attributes carry only the color mode, media size and resolution. Any other
			// attribute of the original job is not copied.
			PrintAttributes printAttributes= new PrintAttributes.Builder()
					.setColorMode(colorMode)
					.setMediaSize(currentMediaSize)
					.setResolution(resolution)
					.build();
			// The builder starts from the original job, so its other fields are kept. The copies
			// and pages taken in onResume are then set again.
			PrintJobInfo.Builder builder = new PrintJobInfo.Builder(printJobInfo);

			builder.setAttributes(printAttributes);
			builder.setCopies(copies);
			builder.setPages(pageRanges);
			// These advanced options mirror the preference writes above with the same codes, so
			// the print service and the next visit to this screen agree.
			builder.putAdvancedOption("EXTRA_OPTIONS_ON", 1);
			if(connector.getDevice().printer != null) {
				if (connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
					builder.putAdvancedOption("EXTRA_MEDIA_TYPE", optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).getIndex());
				} else {
					builder.putAdvancedOption("EXTRA_MEDIA_TYPE", 2);
				}
			}
			// Unlike the saved QUALITY, a hidden quality here always follows the media size, even
			// without printer details.
			if ( qualityOptionShown ) {
				builder.putAdvancedOption("QUALITY", optionAdapter.getItem(optionPositions.get(qualityIndex)).getIndex());
			} else {
				if (currentMediaSize.getId().equals(mediaSize4x6.getId())
				    || currentMediaSize.getId().equals(mediaSizePhotoL.getId())
				    || currentMediaSize.getId().equals(mediaSizePhoto2L.getId())
				    || currentMediaSize.getId().equals(mediaSizeHagaki.getId())) {
					builder.putAdvancedOption("QUALITY", 0);
				} else {
					builder.putAdvancedOption("QUALITY", 1);
				}
			}
			if(layoutOptionShown) {
				builder.putAdvancedOption("EXTRA_LAYOUT", optionAdapter.getItem(optionPositions.get(layoutIndex)).getIndex());
			} else {
				builder.putAdvancedOption("EXTRA_LAYOUT", 0);
			}
			// Below M, duplex is sent only when printer details exist. On M and above,
			// EXTRA_DUPLEX is never put into the job.
			if(connector.getDevice().printer != null) {
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					if (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge) ||
							connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge)) {
						builder.putAdvancedOption("EXTRA_DUPLEX", optionAdapter.getItem(optionPositions.get(duplexIndex)).getIndex());
					} else {
						builder.putAdvancedOption("EXTRA_DUPLEX", 0);
					}
				}
			}
			if(connector.getDevice().printer != null) {
				if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
					builder.putAdvancedOption("EXTRA_BORDERLESS", optionAdapter.getItem(optionPositions.get(borderlessIndex)).getIndex());
				} else {
					builder.putAdvancedOption("EXTRA_BORDERLESS", 1);
				}
			} else {
				if (Utility.isSupportedConnector(connector)) {
					builder.putAdvancedOption("EXTRA_BORDERLESS", 1);
				} else {
					builder.putAdvancedOption("EXTRA_BORDERLESS", 1);
				}
			}
			if(Utility.isLaserNetworkV3Connector(connector) && hasTray2(connector)) {
				builder.putAdvancedOption("EXTRA_PAPER_FEEDING_TRAY", optionAdapter.getItem(optionPositions.get(paperFeedingTrayIndex)).getIndex());
			} else {
				builder.putAdvancedOption("EXTRA_PAPER_FEEDING_TRAY", 0);
			}
			if(Utility.isLaserNetworkV3Connector(connector) && hasExtraEjectionTray(connector)) {
				builder.putAdvancedOption("EXTRA_PAPER_EJECTION_TRAY", optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).getIndex());
			} else {
				builder.putAdvancedOption("EXTRA_PAPER_EJECTION_TRAY", 1);
			}
			if(Utility.isLaserNetworkV3Connector(connector) && hasExtraEjectionTray(connector)) {
				builder.putAdvancedOption("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", optionAdapter.getItem(optionPositions.get(standardOutputTrayIndex)).getIndex());
			} else {
				builder.putAdvancedOption("EXTRA_STANDARD_OUTPUT_TRAY_WHEN_FULL", 0);
			}
			if(Utility.isSupportedConnector(connector)) {
				builder.putAdvancedOption("EXTRA_HALFTONE", optionAdapter.getItem(optionPositions.get(halftoneIndex)).getIndex());
			} else {
				builder.putAdvancedOption("EXTRA_HALFTONE", 3);
			}
			if(Utility.isPjAnyConnector(connector)) {
				builder.putAdvancedOption("EXTRA_FEED_MODE", optionAdapter.getItem(optionPositions.get(feedModeIndex)).getIndex());
				builder.putAdvancedOption("PJ_PAPER_KIND", optionAdapter.getItem(optionPositions.get(pjPaperKindIndex)).getIndex());
			} else {
				builder.putAdvancedOption("EXTRA_FEED_MODE", 2);
				builder.putAdvancedOption("PJ_PAPER_KIND", 1);
			}
			if(Utility.isQlAnyConnector(connector)) {
				builder.putAdvancedOption("EXTRA_AUTO_CUT", optionAdapter.getItem(optionPositions.get(autoCutIndex)).getIndex());
				builder.putAdvancedOption("EXTRA_CUT_AT_END", optionAdapter.getItem(optionPositions.get(cutAtEndIndex)).getIndex());
			} else {
				builder.putAdvancedOption("EXTRA_AUTO_CUT", 1);
				builder.putAdvancedOption("EXTRA_CUT_AT_END", 1);
			}
			// The rebuilt job replaces the field and is placed in the result intent under the same
			// extra key the activity was started with.
			printJobInfo = builder.build();

			Intent intent = new Intent();

			intent.putExtra(PrintService.EXTRA_PRINT_JOB_INFO, printJobInfo);
			// The result must be set before finish, or the caller would not receive it.
			setResult(RESULT_OK, intent);

			finish();
		} else if(view == cancelButton) {
			// Cancel finishes without setResult, so the caller gets the default canceled result
			// and no preferences are written.
			finish();
		}
	}

	/**
	 * First re-enables every shown option, then applies the conflict rules in a fixed order, with
	 * later rules overriding earlier ones. It finishes with one notifyDataSetChanged, so each
	 * caller sees the settled state. The rules read and write the entries' current codes, so a
	 * locked entry's code is what OK saves and sends.
	 */
	private void updateOptionStates() {

		// Re-enabling first means that a lock set by an earlier call is lifted once its cause is
		// gone. For example, leaving a 2-in-1 layout unlocks borderless again.
		if(connector.getDevice().printer != null) {
			if (connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
				optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).setEnabled(true);
			}
			if (connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)
					&& connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)) {
				optionAdapter.getItem(optionPositions.get(borderlessIndex)).setEnabled(true);
			}
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge)
						|| connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge)) {
					optionAdapter.getItem(optionPositions.get(duplexIndex)).setEnabled(true);
				}
			}
		}
		// Quality is re-enabled only when printer details exist. The quality rule further down may
		// lock it again.
		if(connector.getDevice().printer != null) {
			if(qualityOptionShown) {
				optionAdapter.getItem(optionPositions.get(qualityIndex)).setEnabled(true);
			}
		}
		if(layoutOptionShown) {
			optionAdapter.getItem(optionPositions.get(layoutIndex)).setEnabled(true);
		}
		if(Utility.isLaserNetworkV3Connector(connector) && hasTray2(connector)) {
			optionAdapter.getItem(optionPositions.get(paperFeedingTrayIndex)).setEnabled(true);
		}
		if(Utility.isLaserNetworkV3Connector(connector) && hasExtraEjectionTray(connector)) {
			optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).setEnabled(true);
		}
		if(Utility.isLaserNetworkV3Connector(connector) && hasExtraEjectionTray(connector)) {
			optionAdapter.getItem(optionPositions.get(standardOutputTrayIndex)).setEnabled(true);
		}
		if(Utility.isSupportedConnector(connector)) {
			optionAdapter.getItem(optionPositions.get(halftoneIndex)).setEnabled(true);
		}
		if(Utility.isPjAnyConnector(connector)) {
			optionAdapter.getItem(optionPositions.get(feedModeIndex)).setEnabled(true);
			optionAdapter.getItem(optionPositions.get(pjPaperKindIndex)).setEnabled(true);
		}
		if(Utility.isQlAnyConnector(connector)) {
			optionAdapter.getItem(optionPositions.get(autoCutIndex)).setEnabled(true);
			optionAdapter.getItem(optionPositions.get(cutAtEndIndex)).setEnabled(true);
		}

		// Disable the options that conflict with the media size or with other selections
		if(connector.getDevice().printer != null) {
			if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)
					&& connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)) {

				// Borderless printing is forced off (code 1) and locked for B4, B5, Legal, A5, B6,
				// A3 and Ledger. Comparing portrait forms matches these sizes in either
				// orientation.
				if(currentMediaSize.asPortrait().equals(mediaSizeB4.asPortrait())
						|| currentMediaSize.asPortrait().equals(mediaSizeB5.asPortrait())
						|| currentMediaSize.asPortrait().equals(mediaSizeLegal.asPortrait())
						|| currentMediaSize.asPortrait().equals(mediaSizeA5.asPortrait())
						|| currentMediaSize.asPortrait().equals(mediaSizeB6.asPortrait())
						|| currentMediaSize.asPortrait().equals(mediaSizeA3.asPortrait())
						|| currentMediaSize.asPortrait().equals(mediaSizeLedger.asPortrait())) {

					optionAdapter.getItem(optionPositions.get(borderlessIndex)).setSelectedValue(resources.getString(R.string.borderless_option_borderless_off));
					optionAdapter.getItem(optionPositions.get(borderlessIndex)).setIndex(1);
					optionAdapter.getItem(optionPositions.get(borderlessIndex)).setEnabled(false);
				}
			}

			// Below M, duplex is forced off and locked for sizes the printer type cannot flip. Ink
			// jet printers lose duplex on A3, B4, 4x6, Legal, Ledger, B6, the photo sizes, A6 and
			// Hagaki. Laser and LED printers lose it on A3, B4, B5, 4x6, Hagaki, Ledger, A5, B6,
			// the photo sizes and A6.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)) {
					if ((connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge)
							|| connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge))
							&& (currentMediaSize.asPortrait().equals(mediaSizeA3.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeB4.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSize4x6.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeLegal.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeLedger.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeB6.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizePhotoL.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizePhoto2L.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeA6.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeHagaki.asPortrait()))) {
						optionAdapter.getItem(optionPositions.get(duplexIndex)).setSelectedValue(resources.getString(R.string.duplex_option_duplex_off));
						optionAdapter.getItem(optionPositions.get(duplexIndex)).setIndex(0);
						optionAdapter.getItem(optionPositions.get(duplexIndex)).setEnabled(false);
					}
				} else if (connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_LASER)
						   || connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_LED)) {

					// The laser and LED list adds B5 and A5, which the ink jet list leaves out,
					// and leaves out Legal, which the ink jet list includes.
					if ((connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge)
							|| connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge))
							&& (currentMediaSize.asPortrait().equals(mediaSizeA3.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeB4.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeB5.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSize4x6.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeHagaki.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeLedger.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeA5.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeB6.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizePhotoL.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizePhoto2L.asPortrait())
							|| currentMediaSize.asPortrait().equals(mediaSizeA6.asPortrait()))) {
						optionAdapter.getItem(optionPositions.get(duplexIndex)).setSelectedValue(resources.getString(R.string.duplex_option_duplex_off));
						optionAdapter.getItem(optionPositions.get(duplexIndex)).setIndex(0);
						optionAdapter.getItem(optionPositions.get(duplexIndex)).setEnabled(false);
					}
				}
			}

			// Glossy (0) and ink jet paper (1) both turn duplex off on ink jet printers. This runs
			// before the rule that forces plain paper when duplex is on, so it sees the media type
			// the user picked.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)
						&& (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge)
						|| connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge))
						&& (optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).getIndex() == 0
						|| optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).getIndex() == 1)) {
					optionAdapter.getItem(optionPositions.get(duplexIndex)).setSelectedValue(resources.getString(R.string.duplex_option_duplex_off));
					optionAdapter.getItem(optionPositions.get(duplexIndex)).setIndex(0);
					optionAdapter.getItem(optionPositions.get(duplexIndex)).setEnabled(false);
				}
			}

			// Quality stays selectable when the media type allows more than one resolution or when
			// the size allows best quality. Otherwise it is forced to high (1) and locked.
			if (qualityOptionShown) {
				int mediaTypeOption = optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).getIndex();
				if (isResolutionSupported(connector, mediaTypeOption) || Utility.isPortraitOnlySize(connector, currentMediaSize.getId())) {
					optionAdapter.getItem(optionPositions.get(qualityIndex)).setEnabled(true);
				} else {
					optionAdapter.getItem(optionPositions.get(qualityIndex)).setSelectedValue(resources.getString(R.string.quality_option_high_quality));
					optionAdapter.getItem(optionPositions.get(qualityIndex)).setIndex(1);
					optionAdapter.getItem(optionPositions.get(qualityIndex)).setEnabled(false);
				}
			}
			// Plain paper (code 2) forces borderless off and locks it.
			if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)
					&& connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)
					&& optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).getIndex() == 2) {
				optionAdapter.getItem(optionPositions.get(borderlessIndex)).setSelectedValue(resources.getString(R.string.borderless_option_borderless_off));
				optionAdapter.getItem(optionPositions.get(borderlessIndex)).setIndex(1);
				optionAdapter.getItem(optionPositions.get(borderlessIndex)).setEnabled(false);
			}
			// A 2-in-1 or 4-in-1 layout (codes 1 and 2) forces borderless off and locks it.
			if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)
					&& connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)
					&& (optionAdapter.getItem(optionPositions.get(layoutIndex)).getIndex() == 1
					|| optionAdapter.getItem(optionPositions.get(layoutIndex)).getIndex() == 2)) {
				optionAdapter.getItem(optionPositions.get(borderlessIndex)).setSelectedValue(resources.getString(R.string.borderless_option_borderless_off));
				optionAdapter.getItem(optionPositions.get(borderlessIndex)).setIndex(1);
				optionAdapter.getItem(optionPositions.get(borderlessIndex)).setEnabled(false);
			}
			// Below M, any duplex choice forces borderless off and locks it.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)
						&& connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)
						&& (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge)
						|| connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge))
						&& optionAdapter.getItem(optionPositions.get(duplexIndex)).getIndex() != 0) {
					optionAdapter.getItem(optionPositions.get(borderlessIndex)).setSelectedValue(resources.getString(R.string.borderless_option_borderless_off));
					optionAdapter.getItem(optionPositions.get(borderlessIndex)).setIndex(1);
					optionAdapter.getItem(optionPositions.get(borderlessIndex)).setEnabled(false);
				}
			}
			// Below M, any duplex choice forces plain paper (2) and locks media type. Because this
			// comes after the media-type duplex rule, that rule has already seen the earlier media
			// type during this pass.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)
						&& (connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnLongEdge)
						|| connector.getDevice().printer.capabilities.duplices.contains(Duplex.FlipOnShortEdge))
						&& optionAdapter.getItem(optionPositions.get(duplexIndex)).getIndex() != 0) {
					optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).setSelectedValue(resources.getString(R.string.media_type_option_plane_paper));
					optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).setIndex(2);
					optionAdapter.getItem(optionPositions.get(mediaTypeIndex)).setEnabled(false);
				}
			}

			// This runs after all the borderless rules, so layout is locked to 1-in-1 only while
			// borderless is still on (0). For example, picking 2-in-1 first turns borderless off,
			// so the layout stays free.
			if(connector.getDevice().printer.modelType.equals(PrinterModelType.PRINT_INKJET)
					&& connector.getDevice().printer.capabilities.margins.contains(PrintMargin.Borderless)
					&& optionAdapter.getItem(optionPositions.get(borderlessIndex)).getIndex() == 0) {
				optionAdapter.getItem(optionPositions.get(layoutIndex)).setSelectedValue(resources.getString(R.string.layout_option_one_in_one));
				optionAdapter.getItem(optionPositions.get(layoutIndex)).setIndex(0);
				optionAdapter.getItem(optionPositions.get(layoutIndex)).setEnabled(false);
			}

			// The standard-output-when-full option is enabled only for the mailbox ejection codes
			// 3 to 7. For example, stacker (8) forces it off (0) and locks it.
			if(Utility.isLaserNetworkV3Connector(connector) && hasExtraEjectionTray(connector)) {
				if(optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).getIndex() != 3
				  &&optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).getIndex() != 4
				  &&optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).getIndex() != 5
				  &&optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).getIndex() != 6
				  &&optionAdapter.getItem(optionPositions.get(paperEjectionTrayIndex)).getIndex() != 7) {
					optionAdapter.getItem(optionPositions.get(standardOutputTrayIndex)).setSelectedValue(resources.getString(R.string.standard_output_tray_when_full_option_off));
					optionAdapter.getItem(optionPositions.get(standardOutputTrayIndex)).setIndex(0);
					optionAdapter.getItem(optionPositions.get(standardOutputTrayIndex)).setEnabled(false);
				} else {
					optionAdapter.getItem(optionPositions.get(standardOutputTrayIndex)).setEnabled(true);
				}
			}
		}

		// A single refresh after all the rules lets the list show the final labels and enabled
		// states together.
		optionAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true as soon as the printer's feeding tray list holds an entry whose string form is
	 * "Tray2". An empty list gives false.
	 */
	private boolean hasTray2(IConnector connector) {
		boolean anyTrayIncluded = false;
		int size = connector.getDevice().printer.capabilities.paperFeedingTrays.size();
		for(int i=0;i<size;i++) {
			PaperFeedingTray feedingTray = connector.getDevice().printer.capabilities.paperFeedingTrays.get(i);
			// Matching on the string form means that only an entry printing as exactly "Tray2"
			// counts.
			if(feedingTray.toString().equals("Tray2"))
			{
				anyTrayIncluded = true;
				break;
			}
		}
		return anyTrayIncluded;
	}

	/**
	 * Returns true when any listed ejection tray is something other than Unknown, Auto_Output,
	 * Tray1_Output or SFL. For example, [Auto_Output, Mailbox1_Output] gives true, [Auto_Output,
	 * Tray1_Output] gives false, and an empty list gives false.
	 */
	private boolean hasExtraEjectionTray(IConnector connector) {
		boolean anyTrayIncluded = false;
		int size = connector.getDevice().printer.capabilities.paperEjectionTray.size();
		for(int i=0;i<size;i++) {
			PaperEjectionTray ejectionTray = connector.getDevice().printer.capabilities.paperEjectionTray.get(i);
			// These four trays are treated as the basic ones. Any other tray, such as a mailbox,
			// stacker or sorter, counts as extra.
			if(ejectionTray.equals(PaperEjectionTray.Unknown)
			   || ejectionTray.equals(PaperEjectionTray.Auto_Output)
			   || ejectionTray.equals(PaperEjectionTray.Tray1_Output)
			   || ejectionTray.equals(PaperEjectionTray.SFL))
			{
				// do nothing
			} else {
				anyTrayIncluded = true;
				break;
			}
		}
		return anyTrayIncluded;
	}

	// More than one output resolution for the media type means standard quality can be chosen
	private boolean isResolutionSupported(@Nullable IConnector connector, int index) {
		// Without either restriction, the method returns true. Both callers pass the field
		// connector, so both checks look at the same object.
		if(Utility.isResolutionRestricted(this.connector) || Utility.isMediaResolutionRestricted(connector)) {
			if ( connector != null
					&& connector.getDevice() != null
					&& connector.getDevice().printer != null
					&& connector.getDevice().printer.capabilities != null
					&& connector.getDevice().printer.capabilities.outputResolutions != null
					&& connector.getDevice().printer.capabilities.outputResolutions.size() != 0 ) {
				// Non-ink jet printers are always checked against plain paper. On ink jet
				// printers, media code 0 maps to photographic paper, 1 to ink jet paper, and any
				// other code to plain paper.
				PrintMediaType mediaType = PrintMediaType.Plain ;
				if (connector.getDevice().printer.modelType == PrinterModelType.PRINT_INKJET) {
					if ( index == 0 ) {
						mediaType = PrintMediaType.Photographic ;
					} else if ( index == 1 ) {
						mediaType = PrintMediaType.InkjetPaper ;
					}
				}
				// A media type with no entry, or with one resolution or fewer, leaves no lower
				// resolution to choose. For example, glossy paper with a single listed resolution
				// returns false, and the quality dialog then hides standard quality.
				if( connector.getDevice().printer.capabilities.outputResolutions.get(mediaType) == null
						|| connector.getDevice().printer.capabilities.outputResolutions.get(mediaType).size() <= 1 ) {
					return false ;
				}
			}
		}
		return true;
	}
}

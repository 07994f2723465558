/*
 * Drives a printer over Bluetooth, network or USB from Android and turns images, PDF pages,
 * command files, templates and firmware into jobs for a native layer reached through JNIWrapper. A
 * caller first passes its settings to setPrinterInfo, which copies them into a raster parameter
 * block, initializes the native layer, chooses the paper and reads the printer spec. Each public
 * operation then calls init, which opens or reuses a connection and starts a watchdog thread. It
 * builds a ConnectionObserver for the native call and ends with finish, which closes the
 * connection unless startCommunication kept it open, deletes work files and stops the watchdog.
 * Outcomes travel through one static PrinterStatus whose errorCode every step sets and checks. The
 * settings, printer spec, cancel flag and temporary paths are static as well, so all instances
 * share them.
 */
package com.obvovan.ptouch.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB;
import com.obvovan.ptouch.sdk.connection.BaseConnect;
import com.obvovan.ptouch.sdk.connection.BluetoothConnection;
import com.obvovan.ptouch.sdk.connection.BluetoothConnectionSetting;
import com.obvovan.ptouch.sdk.connection.UsbConnection;
import com.obvovan.ptouch.sdk.connection.UsbConnectionSetting;
import com.obvovan.ptouch.sdk.connection.WifiConnection;
import com.obvovan.ptouch.sdk.connection.WifiConnectionSetting;
import com.obvovan.ptouch.sdk.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.brother.adev.devicefinder.lib.DevSet;
import jp.co.brother.adev.devicefinder.lib.DeviceFinder;

/**
 * This class use for print and select printer.
 */
public class Printer {

	/**
	 * Path of the image file that is decoded for printing. It holds the caller's path, the
	 * temp.jpeg path from getTempJpegPath, or workPath + /temp.dat from getByteFilePath, depending
	 * on which ran last; it is static and shared by all instances.
	 */
	private static String byteFilePath;
	/**
	 * Staging file path handed to the native layer as BitmapData.bitmapFile. getBytePath sets it
	 * to workPath + /temp.dat, and deleteTempFile resets it to null once that file has been
	 * deleted.
	 */
	private static String bytePath;
	/**
	 * Settings shared by all instances. Most methods dereference it without a check, so
	 * setPrinterInfo or getPrinterInfo must run first; init is the one that turns a null value
	 * into ERROR_INVALID_PARAMETER.
	 */
	private static PrinterInfo mPrinterInfo;
	/**
	 * Per-instance parameter block that createRasterPrint fills from the settings and that
	 * JNIWrapper.init receives. printPdfFile and printPDF overwrite its printMode without touching
	 * the settings.
	 */
	private final JNIRasterParam mJniRasterParam;
	/**
	 * Set by cancel and cleared at the start of each operation; the watchdog polls it and stops
	 * waiting once it is true.
	 */
	private static boolean mCancel;
	/**
	 * JPEG quality passed to Bitmap.compress, whose scale runs from 0 to 100.
	 */
	private static final int QUALITY = 100;
	private static final String TEMP_FILE_NAME = "/temp.dat";
	private static final String TEMP_JPEG_NAME = "/temp.jpeg";
	private static final String TEMP_FILE_PATH = "/com.obvovan.ptouch.sdk";
	/**
	 * Current connection. getCom or openNoMacAddress creates it, and finish closes it and sets it
	 * to null unless multi mode from startCommunication keeps it alive between calls.
	 */
	private BaseConnect mConnect;
	private static PrinterSpec mSpec;
	/**
	 * Shared status object. The connections receive this same instance in their constructors,
	 * which lets them report errors by setting its errorCode.
	 */
	private static PrinterStatus mResult;
	/**
	 * Paper chosen by setPaper. checkPaper fails every print path while it is null.
	 */
	private Paper mPaper;
	/**
	 * Character set given to startPTTPrint; getBytes encodes template text with it, or with the
	 * platform default while it is null.
	 */
	private String charEncode;
	/**
	 * Default work directory for temporary and extracted files, used whenever the settings give a
	 * null or empty workPath.
	 */
	private static final String WORK_PATH = Environment
			.getExternalStorageDirectory().toString()
			+ "/com.obvovan.ptouch.sdk/template";

	/**
	 * Watchdog for the running operation. init starts it only when none exists, and finish stops
	 * it, waits for it to end and clears it.
	 */
	private TimerThread timerTh;
	/**
	 * Counts down the process timeout in 500 ms steps and cancels the job if the operation has not
	 * finished by then.
	 */
	class TimerThread extends Thread {
		private int mProcessTime = 0;
		private volatile boolean mTimerStop;

		public TimerThread(int processTime) {
			mProcessTime = processTime;
			mTimerStop = false;
		}

		public void stopFlag() {
			mTimerStop = true;
		}

		@Override
		public void run() {
			// A timeout of zero or less disables the watchdog, and the thread ends at once.
			if (mProcessTime <= 0) {
				return;
			}
			// The timeout is counted in whole 500 ms steps: 30000 ms gives 60 sleeps, about 30 s,
			// while any value from 1 to 499 gives no sleep, so the job is cancelled right away.
			for (int i = 0; i < mProcessTime / 500; i++) {
				// A cancel already in progress makes this timeout redundant, so the thread leaves
				// without touching the status.
				if (isCancel()) {
					return;
				}
				try {
					sleep(500);
				} catch (InterruptedException e) {
					// ignore
				}
				// The stop flag is only seen after a sleep, so finish may wait up to about 500 ms
				// for this thread to end.
				if (mTimerStop) {
					return;
				}
			}
			// Clearing multi mode makes the next finish close the connection even inside a
			// startCommunication and endCommunication session.
			if (mConnect != null) {
				mConnect.setMulti(false);
			}
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_CANCEL;
			cancel();
		}

	}

	public static final String TAG = "Brother Print SDK";

	/**
	 * Constructor
	 */
	public Printer() {
		// Only the first instance creates the shared status; later instances reuse the same
		// object, so results from one Printer are visible through another.
		if (getResult() == null) {
			setResult(new PrinterStatus());
		}
		mJniRasterParam = new JNIRasterParam();
	}

	public static PrinterSpec getSpec() {
		return mSpec;
	}

	public static void setSpec(PrinterSpec spec) {
		mSpec = spec;
	}

	public static PrinterStatus getResult() {
		return mResult;
	}

	public static void setResult(PrinterStatus result) {
		mResult = result;
	}

	public static boolean isCancel() {
		return mCancel;
	}

	public static void setCancel(boolean cancel) {
		mCancel = cancel;
	}

	public static PrinterInfo getUserPrinterInfo() {
		return mPrinterInfo;
	}

	public static void setUserPrinterInfo(PrinterInfo userPrinterInfo) {
		mPrinterInfo = userPrinterInfo;
	}

	/**
	 * Get list of LabelParam object in selected printer model.
	 * 
	 * @param model
	 *            selected printer model.
	 * @return list of LabelParam.
	 */
	public static ArrayList<LabelParam> getLabelParamList(PrinterInfo.Model model) {
		// A separate parameter block holding only the model and its default paper initializes the
		// native layer, so the paper list and spec read next belong to that model rather than to
		// the current settings.
		JNIRasterParam jniRasterParam = new JNIRasterParam();
		jniRasterParam.modelId = model.getId();
		jniRasterParam.paperId = model.getDefaultPaper();
		JNIWrapper.init(jniRasterParam);
		Paper[] papers = JNIWrapper.getPaperList();
		PrinterSpec printerSpec = JNIWrapper.getPrinterSpec();
		ArrayList<LabelParam> lpList = new ArrayList<LabelParam>();
		// Each native paper becomes one LabelParam. The head pin counts come from the one spec and
		// repeat in every entry, and the cut flags are left at their defaults.
		for (Paper paper : papers) {
			LabelParam labelParam = new LabelParam();
			labelParam.headPinNum = printerSpec.mHeadpin;
			labelParam.tubeHeadPinNum = printerSpec.mTubeHeadpin;
			labelParam.labelWidth = paper.mLabelWidth;
			labelParam.labelLength = paper.mLabelLength;
			labelParam.paperWidth = paper.mPaperWidth;
			labelParam.paperLength = paper.mPaperHeight;
			labelParam.imageAreaWidth = paper.mImageAreaWidthDot;
			labelParam.imageAreaLength = paper.mImageAreaHeightDot;
			labelParam.pinOffsetLeft = paper.mPinOffsetLeft;
			labelParam.pinOffsetRight = paper.mPinOffsetRight;
			labelParam.physicalOffsetX = paper.mPhysicalOffsetXDot;
			labelParam.physicalOffsetY = paper.mPhysicalOffsetYDot;
			labelParam.labelType = paper.mLabelType;
			labelParam.paperName = paper.mPaperName;
			labelParam.paperNameInch = paper.mPaperNameInch;
			labelParam.paperID = paper.mPaperId;

			lpList.add(labelParam);
		}
		return lpList;
	}

	/**
	 * Get date from wireless scan response data.
	 * 
	 * @param data
	 *            it is wireless scan response data.
	 * @return date
	 */
	public static Date getDate(byte[] data) {
		// The bytes are read as a big-endian signed number, and longValue keeps its low 64 bits.
		long date = new BigInteger(data).longValue();
		// Subtracts a fixed offset and divides by 10000 to get milliseconds for Date; an input
		// equal to 116444736000000000 yields Date(0), and every further 10000 adds one
		// millisecond.
		date = (date - 116444736000000000L) / 10000;
		return new Date(date);
	}

	/**
	 * A workPath from the settings is used as given and is not created here. The default directory
	 * is created with mkdir, which makes only the last level; callers then use createWorkPath,
	 * which makes every missing parent.
	 */
	private String getWorkPath() {
		String workPath;
		if (getUserPrinterInfo().workPath != null
				&& !getUserPrinterInfo().workPath.equals("")) {
			workPath = getUserPrinterInfo().workPath;
		} else {
			workPath = WORK_PATH;
			File workDir = new File(workPath);

			if (!workDir.exists()) {
				workDir.mkdir();
			}
		}
		return workPath;
	}

	/**
	 * True if the directory already exists or mkdirs creates it along with any missing parents.
	 */
	private boolean createWorkPath(String workPath) {
		File dirs = new File(workPath);
		return dirs.exists() || dirs.mkdirs();
	}

	/**
	 * Get bytePath
	 */
	private boolean getBytePath() {
		// Sets byteFilePath to the same temp.dat path as a side effect. When the directory cannot
		// be created, the method returns false and leaves bytePath unchanged.
		getByteFilePath();
		String workPath = getWorkPath();

		if (!createWorkPath(workPath)) {
			return false;
		}

		bytePath = workPath + TEMP_FILE_NAME;
		return true;
	}

	/**
	 * Delete bytePath
	 */
	private void deleteTempFile() {
		// bytePath is reset to null only when the file existed and a delete was attempted; for a
		// missing file the path is kept.
		if (bytePath != null) {

			File file = new File(bytePath);

			if (file == null) {
				return;
			} else if (file.exists()) {
				file.delete();
				bytePath = null;
			}
		}
	}

	/**
	 * Get list of paper object in connected model.
	 * 
	 * <p>
	 * Invoke this method after you set PrinterInfo object with
	 * {@link #setPrinterInfo(PrinterInfo) setPrinterInfo} method.
	 * 
	 * @return List of paper
	 */
	public Paper[] getPaperList() {
		// Reinitializes the native layer with this instance's parameters, so the list matches the
		// model and paper from the last setPrinterInfo.
		JNIWrapper.init(mJniRasterParam);
		return JNIWrapper.getPaperList();
	}

	/**
	 * Linear search of the native paper list by id. When nothing matches, mPaper keeps its
	 * previous value, and the caller sees false.
	 */
	private boolean setPaper(int paperId) {
		Paper[] papers = JNIWrapper.getPaperList();
		for (Paper paper : papers) {
			if (paper.mPaperId == paperId) {
				setPaper(paper);
				return true;
			}
		}
		Logger.f_d(TAG, "setPaper paper error");
		return false;
	}

	/**
	 * Get current printer model specification.
	 * 
	 * @return PrinterSpec
	 */
	public PrinterSpec getPrinterSpec() {
		// Refreshes the shared spec from the native layer. getCom reads it when it builds a USB
		// connection.
		Logger.f_d(TAG, "getPrinterSpec start");
		setSpec(JNIWrapper.getPrinterSpec());
		Logger.f_d(TAG, "Headpin=" + getSpec().mHeadpin + "UsdId"
				+ getSpec().mUsdId + "ModelId" + getSpec().mModelId);
		return getSpec();
	}

	/**
	 * Copies every setting the native raster code needs into mJniRasterParam, with enum settings
	 * stored as their numeric ids. It also sets paperId and the cut flags, and prepares bytePath.
	 */
	private void createRasterPrint() {

		mJniRasterParam.portId = getUserPrinterInfo().port.getId();
		mJniRasterParam.modelId = getUserPrinterInfo().printerModel.getId();
		mJniRasterParam.dashLine = getUserPrinterInfo().dashLine;
		mJniRasterParam.orientation = getUserPrinterInfo().orientation.getId();
		mJniRasterParam.numberOfCopies = getUserPrinterInfo().numberOfCopies;
		mJniRasterParam.halftone = getUserPrinterInfo().halftone.getId();
		mJniRasterParam.printMode = getUserPrinterInfo().printMode.getId();
		mJniRasterParam.align = getUserPrinterInfo().align.getId();
		mJniRasterParam.valign = getUserPrinterInfo().valign.getId();
		mJniRasterParam.paperPosition = getUserPrinterInfo().paperPosition
				.getId();
		mJniRasterParam.pjCarbon = getUserPrinterInfo().pjCarbon;
		mJniRasterParam.pjFeedMode = getUserPrinterInfo().pjFeedMode.getId();

		mJniRasterParam.customPaperWidth = getUserPrinterInfo().customPaperWidth;
		mJniRasterParam.customPaperLength = getUserPrinterInfo().customPaperLength;
		mJniRasterParam.customFeed = getUserPrinterInfo().customFeed;
		mJniRasterParam.rotate180 = getUserPrinterInfo().rotate180;
		mJniRasterParam.peelMode = getUserPrinterInfo().peelMode;

		mJniRasterParam.mirrorPrint = getUserPrinterInfo().mirrorPrint;
		mJniRasterParam.mode9 = getUserPrinterInfo().mode9;

		mJniRasterParam.marginLeft = getUserPrinterInfo().margin.left;
		mJniRasterParam.marginTop = getUserPrinterInfo().margin.top;

		mJniRasterParam.speed = getUserPrinterInfo().pjSpeed;

		mJniRasterParam.rollPrinterCase = getUserPrinterInfo().rollPrinterCase
				.getId();

		// Clamps the threshold to 0 through 256, so 300 becomes 256, -5 becomes 0 and 128 passes
		// through.
		if (getUserPrinterInfo().thresholdingValue > 256) {
			mJniRasterParam.halfThreshold = 256;
		} else if (getUserPrinterInfo().thresholdingValue < 0) {
			mJniRasterParam.halfThreshold = 0;
		} else {
			mJniRasterParam.halfThreshold = getUserPrinterInfo().thresholdingValue;
		}

		mJniRasterParam.scale = getUserPrinterInfo().scaleValue;

		mJniRasterParam.skipStatusCheck = getUserPrinterInfo().skipStatusCheck;
		mJniRasterParam.checkPrintEnd = getUserPrinterInfo().checkPrintEnd
				.getId();

		mJniRasterParam.dashLine = getUserPrinterInfo().dashLine;
		mJniRasterParam.savePrnPath = getUserPrinterInfo().savePrnPath;
		mJniRasterParam.overwrite = getUserPrinterInfo().overwrite;
		mJniRasterParam.isLabelEndCut = getUserPrinterInfo().isLabelEndCut;
		mJniRasterParam.printQuality = getUserPrinterInfo().printQuality
				.getId();
		mJniRasterParam.pjPaperKind = getUserPrinterInfo().pjPaperKind.getId();
		mJniRasterParam.isCutMark = getUserPrinterInfo().isCutMark;
		mJniRasterParam.labelMargin = getUserPrinterInfo().labelMargin;
		mJniRasterParam.density = getUserPrinterInfo().pjDensity;
		// An empty customPaper leaves the parameter's existing path alone, for example one written
		// by setCustomPaper. A null value is copied, because "".equals(null) is false.
		if ("".equals(getUserPrinterInfo().customPaper) == false) {
			mJniRasterParam.customPaperPath = getUserPrinterInfo().customPaper;
		}
		// Custom paper printers take rjDensity instead of pjDensity, and the caller's settings
		// object gets paperSize CUSTOM written into it.
		if (getUserPrinterInfo().printerModel.customPaperPrinter()) {
			mJniRasterParam.density = getUserPrinterInfo().rjDensity;
			getUserPrinterInfo().paperSize = PrinterInfo.PaperSize.CUSTOM;
		}
		// Fills paperId and the cut flags; for label printers the paper comes from labelNameIndex
		// rather than paperSize.
		setLabelInfoToRasterParam(getUserPrinterInfo().labelNameIndex);
		mJniRasterParam.trimTapeAfterData = getUserPrinterInfo().trimTapeAfterData;
		mJniRasterParam.rawMode = getUserPrinterInfo().rawMode;
		mJniRasterParam.closeWaitDisusingStatusCheckSec = getUserPrinterInfo().timeout.closeWaitDisusingStatusCheckSec;
		mJniRasterParam.useLegacyHalftoneEngine = getUserPrinterInfo().useLegacyHalftoneEngine;
		mJniRasterParam.banishMargin = getUserPrinterInfo().banishMargin;
		// Runs last so that bytePath points into the work directory before any print call reads
		// it.
		getBytePath();
	}

	/**
	 * The extension is everything after the last dot, so "a/b.PNG" yields "PNG". A name without a
	 * dot gives lastIndexOf -1, the substring starts at 0, and the whole name is compared, which
	 * ends in ERROR_FILE_NOT_SUPPORTED.
	 */
	public PrinterStatus printFile(String inputPath) {
		String fileType = inputPath.substring(
				inputPath.lastIndexOf(".", inputPath.length()) + 1,
				inputPath.length());
		if (fileType.equalsIgnoreCase("jpg")
				|| fileType.equalsIgnoreCase("jpeg")
				|| fileType.equalsIgnoreCase("bmp")
				|| fileType.equalsIgnoreCase("png")) {
			// The returned status is ignored here because it is the same shared object that
			// getResult returns below.
			sendPrintData(inputPath);
		} else if (fileType.equalsIgnoreCase("prn")) {
			sendFile(inputPath);
		} else {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}
		return getResult();
	}

	/**
	 * Single-file image print: reset the status, open through init, check the paper, and
	 * optionally re-encode the image as a scaled JPEG. It then decodes, and hands the bitmap to
	 * printImage, which closes the job.
	 */
	private PrinterStatus sendPrintData(String inputPath) {
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		Bitmap bmp;

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		if (checkPaper() == false) {
			finish();
			return getResult();
		}
		// With soft focusing, the image is scaled and written to temp.jpeg, and that file is
		// decoded instead of the original.
		if (getUserPrinterInfo().softFocusing) {
			getResult().errorCode = convertToJpeg(inputPath);
		} else {
			// Without soft focusing, the caller's file is decoded directly and nothing is copied.
			byteFilePath = inputPath;
		}
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return getResult();
		}
		// decodeFile reports only out-of-memory through the error code. A file it cannot decode
		// returns null with ERROR_NONE, which is turned into ERROR_FILE_NOT_SUPPORTED here.
		bmp = decodeFile(byteFilePath);
		if (bmp == null && getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return getResult();
		}
		// printImage repeats init, checkPaper and finish. Because mConnect is already set, its
		// init reuses the open connection and the running watchdog, and its finish performs the
		// final close.
		return printImage(bmp);
	}

	/**
	 * Sends a prebuilt .prn file through the native layer unchanged. The boolean is true whenever
	 * init succeeds, so the outcome of the send is only in the shared status.
	 */
	private boolean sendFile(String inputPath) {
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		Logger.f_d(TAG, "sendFile start");
		ConnectionObserver connectObserver;

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return false;
		}
		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		JNIWrapper.sendPrn(connectObserver, inputPath);

		finish();
		return true;
	}

	/**
	 * get Print Data.
	 * 
	 * @param bmp
	 *            Print image
	 */
	public Bitmap saveBitmap(Bitmap bmp, int rasterMode, int halfThreshold,
			int scale) {
		// Round-trips a bitmap through the native conversion. The native side writes its RGB
		// pixels to bytePath and converts them into one byte per pixel in work/print.data, and the
		// bitmap is then overwritten in place from those bytes.
		BitmapData bitmapData = new BitmapData();
		bitmapData.bitmapHeight = bmp.getHeight();
		bitmapData.bitmapWidth = bmp.getWidth();
		bitmapData.bitmapFile = bytePath;
		String workPath = getWorkPath();
		if (!createWorkPath(workPath)) {
			return null;
		}
		String savePrintDataPath = workPath + "/print.data";

		JNIWrapper.byteFileWriteRGB(bmp,bytePath);

		JNIWrapper.saveBitmapJNI(bitmapData, savePrintDataPath, rasterMode,
				halfThreshold, scale);
		byte[] bmpBuff = readBinaryDataFromFile(savePrintDataPath);
		int bitmapHeight = bmp.getHeight();
		int bitmapWidth = bmp.getWidth();
		// Bytes are read row by row, one per pixel: for a width of 10, pixel (3, 2) reads byte 3 +
		// 2 * 10 = 23. A nonzero byte sets the pixel to 0x00FFFFFF and a zero byte to 0x00000000.
		for (int y = 0; y < bitmapHeight; y++) {
			for (int x = 0; x < bitmapWidth; x++) {
				if (bmpBuff[x + y * bitmapWidth] != 0) {
					bmp.setPixel(x, y, 0x00FFFFFF);
				} else {
					bmp.setPixel(x, y, 0x00000000);
				}
			}
		}
		// Deletes every file in the work directory, print.data and temp.dat included, and then the
		// directory itself.
		tempFileDelete();
		return bmp;
	}

	/**
	 * Public single-bitmap print with its own init, checkPaper and finish. The bitmap is recycled
	 * afterwards, so the caller must not draw or read it again.
	 */
	public PrinterStatus printImage(Bitmap bmp) {
		Logger.f_d(TAG, "printImage start");
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;

		if (bmp == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			return getResult();
		}

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		if (checkPaper() == false) {
			finish();
			return getResult();
		}

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

		BitmapData bitmapData = new BitmapData();
		bitmapData.bitmapHeight = bmp.getHeight();
		bitmapData.bitmapWidth = bmp.getWidth();
		bitmapData.bitmapFile = bytePath;
		// bytePath, set by init through getBytePath, is where the native side stages the bitmap
		// data.
		JNIWrapper.print(bmp, bitmapData, connectObserver);
		// Recycling releases the pixel memory right away instead of waiting for garbage
		// collection.
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}

		finish();

		return getResult();
	}

	/**
	 * Print a list of image files.
	 * 
	 * <ul>
	 * <li>Supported file types: JPEG(*.jpg, *.jpeg) BMP(*.bmp) PNG(*.png)
	 * </ul>
	 * 
	 * @param fileList
	 *            List of files to print.
	 * @return PrinterStatus result.
	 */
	public PrinterStatus printFileList(List<String> fileList) {
		// Prints several images over one connection and one watchdog: init and checkPaper run
		// once, and every file shares the same observer.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		ConnectionObserver connectObserver;
		setCancel(false);

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		if (checkPaper() == false) {
			finish();
			return getResult();
		}

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

		// The loop stops at the first file that fails, and any files before it have already been
		// sent. pageCount is the number of files times the copies, so 3 files with 2 copies pass
		// 6, with i as the page index.
		for (int i = 0; i < fileList.size(); i++) {
			String filename = fileList.get(i);

			String fileType = filename.substring(filename.lastIndexOf(".",
					filename.length()) + 1, filename.length());
			if (fileType.equalsIgnoreCase("jpg")
					|| fileType.equalsIgnoreCase("jpeg")
					|| fileType.equalsIgnoreCase("bmp")
					|| fileType.equalsIgnoreCase("png")) {
				sendPrintData(filename, connectObserver, i,
						fileList.size() * getUserPrinterInfo().numberOfCopies);
			} else {
				getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			}
			if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
				finish();
				return getResult();
			}
		}

		finish();

		return getResult();
	}

	/**
	 * Per-file variant used inside printFileList. It has no init or finish of its own, so the
	 * surrounding loop owns the connection and the cleanup.
	 */
	private void sendPrintData(String inputPath,
			ConnectionObserver connectObserver, int index, int pageCount) {

		Bitmap bmp;
		if (getUserPrinterInfo().softFocusing) {
			getResult().errorCode = convertToJpeg(inputPath);
		} else {
			byteFilePath = inputPath;
		}
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return;
		}
		bmp = decodeFile(byteFilePath);
		// As in the single-file path, a null decode result is turned into an error here.
		if (bmp == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return;
		}
		printImage(bmp, connectObserver, index, pageCount);

	}

	/**
	 * Sends one page without opening or closing anything. index and pageCount tell the native side
	 * where this page falls in the job, and the bitmap is recycled afterwards.
	 */
	private void printImage(Bitmap bmp, ConnectionObserver connectObserver,
			int index, int pageCount) {
		BitmapData bitmapData = new BitmapData();
		bitmapData.bitmapHeight = bmp.getHeight();
		bitmapData.bitmapWidth = bmp.getWidth();
		bitmapData.bitmapFile = bytePath;
		JNIWrapper.print(bmp, bitmapData, connectObserver, index, pageCount);
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/**
	 * A missing paper is reported as ERROR_WRONG_CUSTOM_INFO for custom paper printers and as
	 * ERROR_WRONG_LABEL for all others.
	 */
	private boolean checkPaper() {
		if (getPaper() != null) {
			return true;
		}
		if (getUserPrinterInfo().printerModel.customPaperPrinter()) {
			Logger.f_d(TAG,
					"mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO");
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_WRONG_CUSTOM_INFO;
		} else {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_WRONG_LABEL;
		}
		return false;
	}

	/**
	 * Print a page of a PDF file rendered with PdfRenderer.
	 * 
	 * <ul>
	 * <li>Min API Level: 21 for render PDF
	 * </ul>
	 * 
	 * @param inPath
	 *            PDF file path.
	 * @param pageNumber
	 *            Number of page to print.
	 * @return PrinterStatus result.
	 */
	@SuppressLint("NewApi")
	public PrinterStatus printPdfFile(String inPath, int pageNumber) {
		// Renders one page with PdfRenderer, which needs API 21 or later, and prints it as a
		// bitmap through printImage.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OS_VERSION_NOT_SUPPORTED;
			return getResult();
		}

		// Any print mode other than FIT_TO_PAPER becomes ORIGINAL, in the parameter block only;
		// printPdfRenderer decides its target size from the settings' printMode.
		if (mJniRasterParam.printMode != PrinterInfo.PrintMode.FIT_TO_PAPER
				.getId()) {
			mJniRasterParam.printMode = PrinterInfo.PrintMode.ORIGINAL.getId();
		}

		// The file and paper checks run before init. On failure, finish runs with no connection
		// opened and still deletes the work files.
		File file = new File(inPath);

		if (!file.exists()) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			return getResult();
		}

		if (checkPaper() == false) {
			finish();
			return getResult();
		}

		// A failed init is caught through the error code on the next line rather than through its
		// return value.
		init();

		Bitmap bitmap = null;
		if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			// pageNumber is one-based, so 1 prints the first page.
			bitmap = printPdfRenderer(file, pageNumber);
		}

		if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			// printImage runs its own init and finish, so the connection is usually closed before
			// the finish below, which then only cleans up.
			printImage(bitmap);
		}

		finish();

		return getResult();
	}

	/**
	 * Print a page of a PDF file.
	 * 
	 * @param pageNumber
	 *            print page number.
	 * @param inPath
	 *            pdf file path.
	 * 
	 */
	@SuppressLint("NewApi")
	public PrinterStatus printPDF(String inPath, int pageNumber) {
		// This path runs only below API 23; on newer systems it returns
		// ERROR_OS_VERSION_NOT_SUPPORTED at once and the file is not checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OS_VERSION_NOT_SUPPORTED;
			return getResult();
		}
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;
		// Print modes other than FIT_TO_PAPER become FIT_TO_PAGE in the parameter block.
		if (getUserPrinterInfo().printMode != PrinterInfo.PrintMode.FIT_TO_PAPER) {
			mJniRasterParam.printMode = PrinterInfo.PrintMode.FIT_TO_PAGE
					.getId();
		}

		File file = new File(inPath);

		if (file.exists() == false) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			return getResult();
		}

		if (checkPaper() == false) {
			finish();
			return getResult();
		}

		init();

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			BitmapData bitmapData = new BitmapData();
			bitmapData.bitmapFile = bytePath;
			// PdfPrint converts the page into the staging data named by bitmapData, and
			// printOneBitmap sends that data only when the conversion left ERROR_NONE.
			printAndJFPDFEMB(inPath, pageNumber, bitmapData);

			if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				JNIWrapper.printOneBitmap(bitmapData, connectObserver);
			}
		}

		finish();

		return getResult();
	}

	/**
	 * get number of pdf pages
	 * 
	 * @param documentFilePath
	 *            pdf file path.
	 */
	@SuppressLint("NewApi")
	public int getPDFPages(String documentFilePath) {
		// Available only below API 23, as in printPDF. It returns 0 when the first library call
		// returns 0, and otherwise the value of the second call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OS_VERSION_NOT_SUPPORTED;
		} else {
			if (AndrJFPDFEMB.a(documentFilePath) == 0) {
				return 0;
			}
			return AndrJFPDFEMB.b(documentFilePath);
		}
		return 0;
	}

	/**
	 * Get the number of pages of a pdf file
	 * 
	 * @param documentFilePath
	 *            pdf file path.
	 */
	@SuppressLint("NewApi")
	public int getPDFFilePages(String documentFilePath) {
		// Returns 0 when the system is older than API 21 or the file cannot be opened; only the
		// version case sets an error code.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OS_VERSION_NOT_SUPPORTED;
			return 0;
		}

		int pageCount = 0;
		ParcelFileDescriptor fileDescriptor = null;

		try {
			fileDescriptor = ParcelFileDescriptor.open(new File(
					documentFilePath), ParcelFileDescriptor.MODE_READ_ONLY);

			PdfRenderer renderer = new PdfRenderer(fileDescriptor);

			pageCount = renderer.getPageCount();

			renderer.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The renderer closes the descriptor only when it was created.
			if (fileDescriptor != null) {
				try {
					fileDescriptor.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return pageCount;
	}

	/**
	 * Checks the time limit before anything else and accepts only a .pdf extension, with the case
	 * ignored. The return value mirrors whether errorCode is still ERROR_NONE.
	 */
	private boolean printAndJFPDFEMB(String inPath, int pageNumber,
			BitmapData bitmapData) {
		if (timeLimitCheck() == false) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_EVALUATION_TIMEUP;
			return false;
		}

		String fileType = inPath.substring(
				inPath.lastIndexOf(".", inPath.length()) + 1, inPath.length());
		if (fileType.equalsIgnoreCase("pdf")) {
			PdfPrint pdfPrint = new PdfPrint();
			pdfPrint.createPrnDataFromPDF(inPath, bitmapData, getPaper(),
					pageNumber);
			return getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE;
		} else {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			return false;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private boolean timeLimitCheck() {

		// Keeps a first-use timestamp in timeLimit.txt under external storage and reports false
		// once more than 62 whole days have passed since it.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String externalDir = Environment.getExternalStorageDirectory()
				.toString();
		String packagePath = externalDir + "/com.obvovan.ptouch.sdk";
		String timeLimitPath = packagePath + "/timeLimit.txt";
		File file = new File(packagePath);
		if (!file.exists()) {
			file.mkdir();
		}
		// Elapsed days are truncated by integer division: 62 days and 23 hours count as 62 and
		// still pass, while 63 days fail.
		if (new File(timeLimitPath).exists()) {
			try {
				BufferedReader r = new BufferedReader(new FileReader(
						timeLimitPath));
				Date installDate = df.parse(r.readLine());
				r.close();
				Date currDate = new Date(System.currentTimeMillis());
				long mis = currDate.getTime() - installDate.getTime();
				if ((mis / 1000 / 60 / 60 / 24) > 62) {
					return false;
				}
			} catch (IOException e) {
				// An unreadable file or unparsable line is only logged, and the check still
				// passes.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			// On first use the current time is written in yyyy-MM-dd HH:mm:ss form, and the check
			// passes.
			try {
				BufferedWriter out = new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(
								timeLimitPath, true), "UTF-8"));
				Date date = new Date(System.currentTimeMillis());
				String str = df.format(date);
				out.write(str);
				out.close();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Chooses one scale factor that fits the content into the canvas. In landscape the canvas
	 * sides are swapped before the ratios are taken.
	 */
	private float calculateScale(int contentWidth, int contentHeight,
			int canvasWidth, int canvasHeight) {
		float scale;

		float scaleWidth;
		float scaleHeight;
		// Portrait with 600x800 content and a 300x200 canvas gives 0.5 for width and 0.25 for
		// height. Landscape gives 200/600 ≈ 0.333 and 300/800 = 0.375; when a height is given, the
		// smaller ratio wins.
		if (mJniRasterParam.orientation == PrinterInfo.Orientation.PORTRAIT
				.getId()) {
			scaleWidth = ((float) canvasWidth) / contentWidth;
			scaleHeight = ((float) canvasHeight) / contentHeight;
			scale = scaleWidth;
		} else {
			scaleWidth = ((float) canvasHeight) / contentWidth;
			scaleHeight = ((float) canvasWidth) / contentHeight;
			scale = scaleHeight;
		}
		// Without a canvas height only the scale derived from the canvas width applies
		if (canvasHeight > 0) {
			scale = Math.min(scaleWidth, scaleHeight);
		}

		return scale;
	}

	@SuppressLint("NewApi")
	private Bitmap printPdfRenderer(File file, int pageNumber) {
		// Renders the page into a new ARGB_8888 bitmap scaled to the paper, and maps an
		// IOException to ERROR_OUT_OF_MEMORY. It returns null on that failure.
		PdfRenderer renderer = null;
		ParcelFileDescriptor fileDescriptor = null;
		PdfRenderer.Page page = null;

		Bitmap pageBitmap = null;

		try {
			fileDescriptor = ParcelFileDescriptor.open(file,
					ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(fileDescriptor);

			// Converts the one-based page number to PdfRenderer's zero-based index.
			page = renderer.openPage(pageNumber - 1);

			int pdfWidth = page.getWidth();
			int pdfHeight = page.getHeight();

			// FIT_TO_PAPER fits the page to the whole paper in dots, and every other mode fits it
			// to the printable image area.
			int targetWidth = getPaper().mImageAreaWidthDot;
			int targetHeight = getPaper().mImageAreaHeightDot;
			if (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.FIT_TO_PAPER) {
				targetWidth = getPaper().mPaperWidthDot;
				targetHeight = getPaper().mPaperHeightDot;
			}
			float scale = calculateScale(pdfWidth, pdfHeight, targetWidth,
					targetHeight);

			// Scaled sizes are truncated, so a 612-wide page at scale 0.5 becomes 306 px.
			int pdfScaledWidth = (int) (pdfWidth * scale);
			int pdfScaledHeight = (int) (pdfHeight * scale);

			Bitmap pdfBmp = Bitmap.createBitmap(pdfScaledWidth,
					pdfScaledHeight, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(pdfBmp);
			// The white fill makes any area the page leaves unpainted print as white rather than
			// transparent.
			c.drawColor(Color.WHITE);
			page.render(pdfBmp, null, null,
					PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

			pageBitmap = pdfBmp;

		} catch (IOException e) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
		}
		// The page is closed before the renderer, because PdfRenderer allows only one open page
		// and needs it closed before the renderer itself closes.
		if (page != null) {
			page.close();
		}
		if (renderer != null) {
			renderer.close();
		}
		if (fileDescriptor != null) {
			try {
				fileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return pageBitmap;
	}

	/**
	 * Turns a template path into the list of files to send. A .pdz is extracted and each entry is
	 * listed, a .blf or .pd3 is listed as itself, and anything else gives null. The path must be
	 * at least three characters long.
	 */
	private String[] transferFileCheck(final String src) {
		ArrayList<String> list = null;

		// Only the last three characters are compared, so "a.pdz" and "apdz" both match.
		String exName = src.substring(src.length() - 3);
		if (exName.equalsIgnoreCase("pdz")) {
			list = unzipFile(src);
		} else if (exName.equalsIgnoreCase("blf")
				|| exName.equalsIgnoreCase("pd3")) {
			list = new ArrayList<String>();
			list.add(src);
		}

		// An empty or failed extraction also gives null, which callers report as
		// ERROR_FILE_NOT_SUPPORTED.
		return list == null || list.size() == 0 ? null : list
				.toArray(new String[list.size()]);
	}

	/**
	 * Deletes the plain files in the work directory, including one named by the settings'
	 * workPath, and then tries to delete the directory, which fails while subdirectories remain.
	 */
	private void tempFileDelete() {
		String wDir = getWorkPath();
		File file = new File(wDir);

		if (file.exists()) {
			File[] files = file.listFiles();

			if (files == null) {
				return;
			}

			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}

			file.delete();
		}
	}

	/**
	 * Points byteFilePath at workPath + /temp.dat after making sure the directory exists; returns
	 * false and leaves it unchanged when the directory cannot be created.
	 */
	private boolean getByteFilePath() {

		String workPath = getWorkPath();
		File file = new File(workPath);
		boolean mkWorkdir = false;

		if (file.exists()) {
			mkWorkdir = true;
		} else {
			if (file.mkdirs()) {
				mkWorkdir = true;
			}
		}
		if (mkWorkdir) {
			byteFilePath = workPath + TEMP_FILE_NAME;
			return true;
		}

		return false;
	}

	/**
	 * Send a Label Template file(s) to a printer.
	 * <ul>
	 * <li>Supported file types: .pdz, .blf, .pd3
	 * </ul>
	 * 
	 * @param templatePath
	 *            path to file.
	 * @return PrinterStatus result.
	 */
	public PrinterStatus transfer(final String templatePath) {
		// Null is rejected before init, so no connection is opened for it.
		if (templatePath == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}

		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		getByteFilePath();
		String workPath = getWorkPath();
		// The work directory must exist because a .pdz is extracted into it.
		if (!createWorkPath(workPath)) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
			finish();
			return getResult();
		}

		if (!new File(templatePath).exists()) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			return getResult();
		}

		// Lists the files to transfer: every entry of a .pdz, or the single .blf or .pd3 file.
		String[] fileName = transferFileCheck(templatePath);
		if (fileName == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			finish();
			return getResult();
		}

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		JNIWrapper.templateFile(fileName, connectObserver);

		finish();
		return getResult();

	}

	/**
	 * Send a firmware file to a printer.
	 * 
	 * @param wPath
	 *            path to file.
	 * @return PrinterStatus result.
	 */
	public PrinterStatus updateFirm(final String wPath) {
		// Sends one firmware file. It follows the same steps as transfer but accepts exactly one
		// file, so a .pdz holding several entries is rejected.
		if (wPath == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}

		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		getByteFilePath();
		String workPath = getWorkPath();
		if (!createWorkPath(workPath)) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
			finish();
			return getResult();
		}

		if (!new File(wPath).exists()) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
			finish();
			return getResult();
		}

		String[] fileName = transferFileCheck(wPath);
		if (fileName == null || fileName.length != 1) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			finish();
			return getResult();
		}

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		JNIWrapper.updateFirm(fileName[0], connectObserver);
		PrinterStatus res = getResult();
		finish();
		return res;

	}

	/**
	 * Reads a whole file into memory, sized by available(). A missing file gives null with
	 * ERROR_FILE_NOT_FOUND, and a read error gives null with ERROR_FILE_NOT_SUPPORTED.
	 */
	private byte[] readBinaryDataFromFile(String filePath) {
		byte bytes[] = null;
		try {

			FileInputStream inputStream = new FileInputStream(filePath);
			int len = inputStream.available();

			bytes = new byte[len];
			inputStream.read(bytes);
			inputStream.close();
		} catch (FileNotFoundException e) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_FOUND;
		} catch (IOException e) {
			bytes = null;
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}

		return bytes;
	}

	/**
	 * Send a command file(binary file) to a printer.
	 * 
	 * @param binFilePath
	 *            path to command file.
	 * @return PrinterStatus result.
	 */
	public PrinterStatus sendBinaryFile(final String binFilePath) {
		// Sends the file's bytes to the printer as they are.
		if (binFilePath == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return getResult();
		}
		byte[] bytes = readBinaryDataFromFile(binFilePath);
		if (bytes == null) {
			finish();
			return getResult();
		}

		// The send timeout is set in seconds and passed in milliseconds, so 10 becomes 10000.
		mConnect.send(bytes, bytes.length, getUserPrinterInfo().timeout.sendTimeoutSec * 1000);
		finish();
		return getResult();
	}

    /**
     * get Firmware Version of printer
     * 
     * <p>
     * Invoke this method after you set PrinterInfo object with
     * setPrinterInfo() method.<br>
     * 
     * @return String Firmware Version
     */
    public String getFirmVersion() {
        // Returns whatever string the native call produces; the shared status's errorCode tells
        // the caller whether it came from a successful exchange.
        getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        setCancel(false);
        String ver;

        init();
        ConnectionObserver connectObserver = new ConnectionObserver(mConnect,
                getUserPrinterInfo());

        ver = JNIWrapper.getFirmVerJNI(connectObserver);

        finish();
        return ver;
    }

    /**
     * get Media Version of printer
     * 
     * Invoke this method after you set PrinterInfo object with
     * setPrinterInfo() method.
     * 
     * @return String Media Version
     */
    public String getMediaVersion() {
        getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        setCancel(false);
        String ver;

        init();
        ConnectionObserver connectObserver = new ConnectionObserver(mConnect,
                getUserPrinterInfo());

        ver = JNIWrapper.getMediaVerJNI(connectObserver);

        finish();
        return ver;
    }

    /**
     * Invoke this method after you set PrinterInfo object with
     * setPrinterInfo() method.
     * 
     * get Serial Number of printer
     * 
     * @return String Serial Number
     */
    public String getSerialNumber() {
        getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        setCancel(false);
        String serial;

        init();
        ConnectionObserver connectObserver = new ConnectionObserver(mConnect,
                getUserPrinterInfo());

        serial = JNIWrapper.getSerialNumberJNI(connectObserver);

        finish();
        return serial;
    }

    /**
     * get Battery Weak or not.
     * 
     * Invoke this method after you set PrinterInfo object with
     * setPrinterInfo() method.
     * 
     * @return int battery weak
     */
    public int getBatteryWeak() {
        int weak = 0;
        getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        setCancel(false);

        init();
        ConnectionObserver connectObserver = new ConnectionObserver(mConnect,
                getUserPrinterInfo());

        weak = JNIWrapper.getBatteryWeakJNI(connectObserver);

        finish();
        return weak;
    }

    /**
     * get Printer Mode.
     * 
     * Invoke this method after you set PrinterInfo object with
     * setPrinterInfo() method.
     * 
     * @return int boot mode
     */
    public int getBootMode() {
        int mode = 0;
        getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
        setCancel(false);

        init();
        ConnectionObserver connectObserver = new ConnectionObserver(mConnect,
                getUserPrinterInfo());

        mode = JNIWrapper.getBootModeJNI(connectObserver);

        finish();
        return mode;
    }

	/**
	 * Get firmware version in a firmware file.
	 * 
	 * @param filePath
	 *            path to file.
	 * @return empty string if the path is null or the file does not exist,
	 *         null if the file type is not supported.
	 */
	public String getFirmFileVer(final String filePath) {
		// A .pdz is extracted and only its first entry is read. A .pd3 or .blf is read directly,
		// and any other extension returns null, as does a .pdz that yields no files.
		if (filePath == null) {
			return "";
		}
		getByteFilePath();
		String workPath = getWorkPath();
		if (!createWorkPath(workPath)) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
			finish();
			return "";
		}

		if (!new File(filePath).exists()) {
			return "";
		}

		String fileName;
		String exName = filePath.substring(filePath.length() - 3);
		if (exName.equalsIgnoreCase("pdz") || exName.equalsIgnoreCase("pd3")
				|| exName.equalsIgnoreCase("blf")) {
			if (exName.equalsIgnoreCase("pdz") == true) {
				ArrayList<String> fileList = unzipFile(filePath);
				if ((fileList == null) || (fileList.size() == 0)) {
					return null;
				}
				fileName = fileList.get(0);
			} else {
				fileName = filePath;
			}
		} else {
			return null;
		}

		return JNIWrapper.getFirmFileVerJNI(fileName);
	}

	/**
	 * Get Media version in a file.
	 * 
	 * @param filePath
	 *            path to file.
	 * @return if error occurred, return empty character.
	 */
	public String getMediaFileVer(final String filePath) {
		// Needs settings to exist because the native layer is initialized from mJniRasterParam
		// first; without them the result is empty.
		if (filePath == null) {
			return "";
		}

		if (getUserPrinterInfo() != null) {
			JNIWrapper.init(mJniRasterParam);
			return JNIWrapper.getMediaFileVerJNI(filePath);
		} else {
			return "";
		}
	}

	/**
	 * Remove template from printer.
	 * 
	 * @param keyList
	 *            number list of template in printer.
	 * @return PrinterStatus result.
	 */
	public PrinterStatus removeTemplate(List<Integer> keyList) {
		// A null or empty list is rejected before any connection is opened.
		if ((keyList == null) || (keyList.size() == 0)) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

		JNIWrapper.removeTemplate(keyList, connectObserver);

		finish();

		return getResult();

	}

	/**
	 * Get template information in connected printer.
	 * 
	 * <ul>
	 * <li>View key and name, then you can choose which one you want to remove.
	 * Use {@link #removeTemplate(List) removeTemplate}.
	 * </ul>
	 * 
	 * @return PrinterStatus
	 */
	public PrinterStatus getTemplateList(List<TemplateInfo> templateInfoList) {

		// The native call fills the caller's list with the templates stored on the printer.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());

		JNIWrapper.getTemplateList(templateInfoList, connectObserver);

		finish();

		return getResult();
	}

	/**
	 * Set printer info.
	 * 
	 * <p>
	 * 
	 * @param printerInfo
	 *            printer information class.
	 */
	public boolean setPrinterInfo(PrinterInfo printerInfo) {
		// Order matters: the settings are stored first because createRasterPrint reads them, the
		// native layer is initialized before setPaper looks up the paper list, and the spec is
		// read last. The return is true even when no paper matched, and mPaper then keeps its old
		// value.
		setUserPrinterInfo(printerInfo);
		createRasterPrint();
		JNIWrapper.init(mJniRasterParam);

		Logger.f_d(TAG, "setPrinterInfo start");

		// If model is label printer, set paper object from
		// parameter of createRasterPrint().
		if (getUserPrinterInfo().printerModel.customPaperPrinter()
				|| getUserPrinterInfo().printerModel.labelPrinter()) {
			// Label and custom paper printers use the paperId computed from the label index; other
			// models use paperSize.
			setPaper(mJniRasterParam.paperId);
		} else {
			setPaper(getUserPrinterInfo().paperSize.getPaperId());
		}

		getPrinterSpec();
		return true;
	}

	/**
	 * Get printer information class.
	 * 
	 * <p>
	 * If no configuration for the printer , it will return the default printer
	 * information.
	 * 
	 * @return printer information class.
	 */
	public PrinterInfo getPrinterInfo() {
		// Creates and stores default settings on first use, so later methods find a non-null
		// value.
		if (getUserPrinterInfo() == null) {
			setUserPrinterInfo(new PrinterInfo());
		}
		return getUserPrinterInfo();
	}

	/**
	 * Points byteFilePath at workPath + /temp.jpeg, creating the directory when needed.
	 */
	private boolean getTempJpegPath() {

		String workPath = getWorkPath();
		// mkdir work path
		if (!createWorkPath(workPath)) {
			return false;
		}

		byteFilePath = workPath + TEMP_JPEG_NAME;
		return true;
	}

	/**
	 * Convert inputImage to temporary image file.
	 * 
	 * This function is provide for softfocusing.
	 * 
	 * @param inputImage
	 *            inputImage path
	 * @return error code
	 */
	public PrinterInfo.ErrorCode convertToJpeg(final String inputImage) {
		// Decodes the image, scales it to the target size and writes it to temp.jpeg, which the
		// print paths then decode in place of the input. The result is the error code and not a
		// bitmap.
		getTempJpegPath();
		File tempFile = new File(byteFilePath);
		PrinterInfo.ErrorCode error = PrinterInfo.ErrorCode.ERROR_NONE;

		Bitmap bmp = null;
		FileOutputStream fos = null;
		try {
			// Requests a garbage collection before a potentially large decode.
			System.gc();
			bmp = ConvertImage.decodeFile(inputImage);
			if (bmp == null) {
				return PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
			}
			ConvertImage convImage = new ConvertImage();
			// The target size follows the print mode: the paper for FIT_TO_PAPER, the image's own
			// size for ORIGINAL, the image times scaleValue for SCALE, and the printable area
			// otherwise.
			int targetWidth = getPaper().mImageAreaWidthDot;
			int targetHeight = getPaper().mImageAreaHeightDot;
			if (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.FIT_TO_PAPER) {
				targetWidth = getPaper().mPaperWidthDot;
				targetHeight = getPaper().mPaperHeightDot;
			} else if (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.ORIGINAL) {
				targetWidth = bmp.getWidth();
				targetHeight = bmp.getHeight();
			} else if (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.SCALE) {
				if (getUserPrinterInfo().scaleValue > 0.0) {
					// SCALE with 0.5 turns a 1000x500 image into a 500x250 target; a scaleValue of
					// zero or less returns ERROR_INTERNAL_ERROR.
					targetWidth = (int) (bmp.getWidth() * getUserPrinterInfo().scaleValue);
					targetHeight = (int) (bmp.getHeight() * getUserPrinterInfo().scaleValue);
				} else {
					return PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				}
			}
			// For ORIGINAL in portrait both ratios are 1, so the scale is 1. In landscape the
			// swapped ratios for 1000x500 are 0.5 and 2, so the image shrinks to 0.5.
			float scale = calculateScale(bmp.getWidth(), bmp.getHeight(),
					targetWidth, targetHeight);
			Bitmap temp = convImage.convert(bmp, scale);
			// The source is recycled once the converted copy exists, so only one full bitmap stays
			// alive.
			if (!bmp.isRecycled()) {
				bmp.recycle();
				bmp = null;
			}
			bmp = temp;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
		}
		try {
			fos = new FileOutputStream(tempFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
			fos.flush();

			fos.close();

			// Any check failing after the write is reported as ERROR_INTERNAL_ERROR.
			if (!tempFile.exists() || !tempFile.isFile() || !tempFile.canRead()) {
				error = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
			}

		} catch (IOException e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				fos = null;
			}
			error = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
		} finally {
			// The converted bitmap is always recycled; what survives is the JPEG on disk.
			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
		}
		return error;
	}

	/**
	 * Decodes as RGB_565, which uses 2 bytes per pixel against 4 for ARGB_8888. A file that cannot
	 * be decoded gives null with the status unchanged.
	 */
	private Bitmap decodeFile(String inputImage) {
		int sampleSize = 1;
		Bitmap bmp = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		do {
			try {
				options.inSampleSize = sampleSize;
				bmp = BitmapFactory.decodeFile(inputImage, options);
				break;
			} catch (OutOfMemoryError e) {
				sampleSize++;
				// In ORIGINAL mode, and in SCALE mode at exactly 1, a subsampled image would print
				// at a smaller size, so the decode fails with ERROR_OUT_OF_MEMORY instead.
				if (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.ORIGINAL
						|| (getUserPrinterInfo().printMode == PrinterInfo.PrintMode.SCALE && getUserPrinterInfo().scaleValue == 1)) {
					getResult().errorCode = PrinterInfo.ErrorCode.ERROR_OUT_OF_MEMORY;
					return null;
				}
			}
		} while (true);
		return bmp;
	}

	/**
	 * Get printer status.
	 * 
	 * <p>
	 * Invoke this method after you set PrinterInfo object with
	 * setPrinterInfo() method.<br>
	 * 
	 * @return printer status, find details in {@link PrinterStatus
	 *         printerStatus} object.
	 * 
	 */
	public PrinterStatus getPrinterStatus() {
		// Opens the connection, has the native layer query status into the shared PrinterStatus,
		// and closes again.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;
		Logger.f_d(TAG, "getPrinterStatus");

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		JNIWrapper.getStatus(connectObserver);

		finish();
		return getResult();
	}

	/**
	 * Update detail settings of printer.
	 * 
	 * @param settings
	 *            contain key/value to update.
	 * @return PrinterStatus result.
	 */
	public PrinterStatus updatePrinterSettings(
			final Map<PrinterInfo.PrinterSettingItem, String> settings) {
		// Writes each setting in the map to the printer through the native layer within one open
		// connection.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		JNIWrapper.setSettings(settings, connectObserver);

		finish();
		return getResult();
	}

	/**
	 * Get settings of printer.
	 * 
	 * @param keys
	 *            list of key to get
	 * @param settings
	 *            reference parameter to get printer setting value.
	 * @return PrinterStatus result.
	 */
	public PrinterStatus getPrinterSettings(final List<PrinterInfo.PrinterSettingItem> keys,
			Map<PrinterInfo.PrinterSettingItem, String> settings) {
		// Reads the requested keys from the printer into the caller's settings map.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		JNIWrapper.getSettings(keys, settings, connectObserver);

		finish();
		return getResult();
	}

	/**
	 * Get a hexadecimal system report which contains printer system event
	 * records.
	 * 
	 * @return string represents hexadecimal system report.
	 */
	public String getSystemReport() {
		// Returns whatever report string the native layer produces; the shared status carries any
		// error.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;
		String report;
		init();

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		report = JNIWrapper.getSystemReportJNI(connectObserver);

		finish();
		return report;
	}

	/**
	 * Get current Bluetooth preference in printer
	 * 
	 * @param btPre
	 *            reference parameter, if return result is SUCCESS, the
	 *            parameter contain Bluetooth preference in printer.
	 * @return PrinterStatus result.
	 */
	public PrinterStatus getBluetoothPreference(final BluetoothPreference btPre) {
		// Only the four models listed below support Bluetooth preferences; any other model gets
		// ERROR_PRINTER_SETTING_NOT_SUPPORTED before a connection is opened.
		if (getUserPrinterInfo() == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}
		if ((getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145BT)
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145MFi)
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260)
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260MFi)) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
			return getResult();
		}

		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}
		ConnectionObserver connectObserver = new ConnectionObserver(mConnect,
				getUserPrinterInfo());
		// A status query must succeed before the preference is read, and a failure there closes
		// the job.
		JNIWrapper.getStatus(connectObserver);

		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return getResult();
		}

		Bluetooth_21 bluetooth_21 = new Bluetooth_21(mConnect,
				getUserPrinterInfo());

		BluetoothPreference preference = bluetooth_21.getBluetoothSettingFromPrinter();

		// Only enableSsp and powerMode are copied into the caller's object, and only when the read
		// succeeded.
		if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
			btPre.enableSsp = preference.enableSsp;
			btPre.powerMode = preference.powerMode;
		}

		finish();
		return getResult();
	}

	/**
	 * Set the Bluetooth preference that connect to the printer.
	 * 
	 * @param btPre
	 *            Require the setting parameter
	 * @return If the setting was success, return Success. And if can not set,
	 *         it will return Error.
	 */
	public PrinterStatus updateBluetoothPreference(
			final BluetoothPreference btPre) {
		if (getUserPrinterInfo() == null) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return getResult();
		}
		if ((getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145BT)
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_145MFi)
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260)
				&& (getUserPrinterInfo().printerModel != PrinterInfo.Model.MW_260MFi)) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_PRINTER_SETTING_NOT_SUPPORTED;
			return getResult();
		}

		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}
		ConnectionObserver connectObserver = new ConnectionObserver(mConnect,
				getUserPrinterInfo());
		JNIWrapper.getStatus(connectObserver);

		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			finish();
			return getResult();
		}

		Bluetooth_21 bluetooth_21 = new Bluetooth_21(mConnect,
				getUserPrinterInfo());

		// Writes the given preference over the connection that passed the status check.
		bluetooth_21.updatePrinterBluetoothSetting(btPre);

		finish();
		return getResult();
	}

	/**
	 * Set a custom paper file for a custom paper printer.
	 * 
	 * @param printerModel
	 *            printer model.
	 * @param customPaperPath
	 *            custom paper file path.
	 */
	public boolean setCustomPaper(final PrinterInfo.Model printerModel,
			final String customPaperPath) {
		// The capability check uses the model already in the settings, not the printerModel
		// argument, which then replaces it.
		if ((customPaperPath == null) || ("".equals(customPaperPath))) {
			return false;
		}
		if (getUserPrinterInfo().printerModel.customPaperPrinter() == false) {
			return false;
		} else {
			getUserPrinterInfo().printerModel = printerModel;
			getUserPrinterInfo().paperSize = PrinterInfo.PaperSize.CUSTOM;
			// Set before createRasterPrint, which keeps this path whenever the settings'
			// customPaper is empty.
			mJniRasterParam.customPaperPath = customPaperPath;
			createRasterPrint();
			JNIWrapper.init(mJniRasterParam);
			getPrinterSpec();
			// getLabelParam gives null when the native side reports no matching paper, so false
			// means the custom paper file was not accepted.
			if (getLabelParam() == null) {
				Logger.f_d(TAG, "LabelParam param = getLabelParam()" );
				return false;
			}
		}
		return true;
	}

	/**
	 * Start PTT printing.
	 * 
	 * @return true : Complete normally.
	 * @return false : Complete abnormal.
	 */

	public boolean startPTTPrint(int pttSpecs, String charSet) {
		// Stores the character set for later replaceText calls and prepares the native template
		// command. The result reflects the shared error code afterwards.
		charEncode = charSet;
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		JNIWrapper.initPTTCommand(pttSpecs);
		return getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE;
	}

	/**
	 * Replace Text data.
	 * 
	 * @param data
	 *            to create Print data.
	 * @return true : Complete normally.
	 * @return false : Complete abnormal.
	 */

	public boolean replaceText(String data) {
		// Text is encoded with the character set from startPTTPrint before it goes to the native
		// side; these calls only build data, and flushPTTPrint sends it.
		byte[] dataByte = getBytes(data);
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		JNIWrapper.replaceText(dataByte);
		return getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE;
	}

	/**
	 * Replace Text data.
	 * 
	 * @param data
	 *            to create Print data.
	 * @param index
	 *            text number.
	 * @return true : Complete normally.
	 * @return false : Complete abnormal.
	 */

	public boolean replaceTextIndex(String data, int index) {
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		byte[] dataByte = getBytes(data);
		JNIWrapper.replaceTextIndex(dataByte, index);
		return getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE;
	}

	/**
	 * Replace Text data.
	 * 
	 * @param textName
	 *            text name in template.
	 * @param data
	 *            to create Print data.
	 * @return true : Complete normally.
	 * @return false : Complete abnormal.
	 */

	public boolean replaceTextName(String textName, String data) {
		byte[] dataByte = getBytes(data);
		byte[] textByte = getBytes(textName);
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		JNIWrapper.replaceTextName(dataByte, textByte);
		return getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE;
	}

	/**
	 * Send the PTT print data to the printer.
	 * 
	 * @return PrinterStatus result.
	 */
	public PrinterStatus flushPTTPrint() {
		// Opens a connection and sends the template data built since startPTTPrint.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);
		ConnectionObserver connectObserver;
		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return getResult();
		}

		connectObserver = new ConnectionObserver(mConnect, getUserPrinterInfo());
		JNIWrapper.printPTTCommand(connectObserver);

		finish();
		return getResult();
	}

	/**
	 * Encodes text with charEncode, or with the platform default when it is null. An unsupported
	 * character set gives null.
	 */
	private byte[] getBytes(String data) {
		byte[] dataByte = null;
		PrintWriter writer = null;
		OutputStreamWriter outputWriter = null;
		ByteArrayOutputStream os = null;
		try {
			if (null == charEncode) {
				return data.getBytes();
			} else {
				os = new ByteArrayOutputStream();
				outputWriter = new OutputStreamWriter(os, charEncode);
				writer = new PrintWriter(outputWriter);
				writer.write(data);
				writer.flush();
				dataByte = os.toByteArray();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (writer != null) {
				writer.close();
			}
			if (outputWriter != null) {
				try {
					outputWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return dataByte;
	}

	/**
	 * Set Bluetooth interface.
	 * 
	 * @param bluetoothAdapter
	 *            set Bluetooth interface.
	 */
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public void setBluetooth(BluetoothAdapter bluetoothAdapter) {
		// Stores the adapter statically; openNoMacAddress reads bonded devices from it, so it must
		// be set before a Bluetooth port with an empty MAC address is used.
		BluetoothConnectionSetting.setBluetoothAdapter(bluetoothAdapter);
	}

	/**
	 * Get network printer list
	 * 
	 * <p>
	 * If you can't connect to your printer by MACaddress, you can get network
	 * printer information and make sure what ip address your printer have now.
	 * 
	 * @param models
	 *            The printer model, for example, "PJ-673".
	 */
	public NetPrinter[] getNetPrinters(String[] models) {
		// Discovers devices, reads one model name per IP address, then keeps those whose trimmed
		// name ends with one of the given strings. A device matching two strings appears twice,
		// and the model name keeps its untrimmed form.
		Map<String, String> ipModelMap = new HashMap<String, String>();
		Vector<DevSet> deviceSets = getUniqueDevSet();

		DeviceFinder devFinder = new DeviceFinder();
		for (int i = 0; i < deviceSets.size(); i++) {
			String ipAddress = deviceSets.get(i).getIp();
			String devName = devFinder.getMibValue(ipAddress,
					"1.3.6.1.2.1.25.3.2.1.3.1");
			ipModelMap.put(ipAddress, devName);
		}
		List<NetPrinter> printerList = new ArrayList<NetPrinter>();
		for (String model : models) {
			for (Map.Entry<String, String> entry : ipModelMap.entrySet()) {
				String modelName = entry.getValue().trim();
				if (modelName.endsWith(model)) {
					NetPrinter printer = new NetPrinter();
					printer.modelName = entry.getValue();
					printer.ipAddress = entry.getKey();
					printer.serNo = devFinder.getMibValue(printer.ipAddress,
							"1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
					printer.nodeName = devFinder.getMibValue(printer.ipAddress,
							"1.3.6.1.4.1.1240.2.3.4.1.1.0");
					printer.macAddress = devFinder.getMibValue(
							printer.ipAddress, "1.3.6.1.2.1.2.2.1.6.1");
					printer.location = devFinder.getMibValue(printer.ipAddress,
							"1.3.6.1.2.1.1.6.0");
					printerList.add(printer);
				}
			}
		}
		// Each returned printer has its serial number, node name, MAC address and location filled
		// by separate network queries.
		return printerList.toArray(new NetPrinter[0]);
	}

	/**
	 * Get network printer list
	 * 
	 * <p>
	 * If you can't connect to your printer by MACaddress, you can get network
	 * printer information and make sure what ip address your printer have now.
	 * 
	 * @param model
	 *            printer model specified.
	 * @return network printer list.
	 */
	public NetPrinter[] getNetPrinters(String model) {
		// Same discovery as the array version but for one model string, with results in discovery
		// order.
		ArrayList<NetPrinter> printerList = new ArrayList<NetPrinter>();
		Vector<DevSet> deviceSets = getUniqueDevSet();

		DeviceFinder devFinder = new DeviceFinder();
		for (int i = 0; i < deviceSets.size(); i++) {
			String ipAddress = deviceSets.get(i).getIp();
			String devName = devFinder.getMibValue(ipAddress,
					"1.3.6.1.2.1.25.3.2.1.3.1");
			String modelName = devName.trim();
			if (modelName.endsWith(model)) {
				NetPrinter printer = new NetPrinter();
				printer.modelName = devName;
				printer.ipAddress = ipAddress;
				printer.serNo = devFinder.getMibValue(printer.ipAddress,
						"1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
				printer.nodeName = devFinder.getMibValue(printer.ipAddress,
						"1.3.6.1.4.1.1240.2.3.4.1.1.0");
				printer.macAddress = devFinder.getMibValue(printer.ipAddress,
						"1.3.6.1.2.1.2.2.1.6.1");
				printer.location = devFinder.getMibValue(printer.ipAddress,
						"1.3.6.1.2.1.1.6.0");
				printerList.add(printer);
			}
		}
		return printerList.toArray(new NetPrinter[printerList.size()]);
	}

	/**
	 * Removes devices that repeat an IP address, keeping the first one seen; tethered discovery
	 * follows the settings, or is off when there are none.
	 */
	private Vector<DevSet> getUniqueDevSet() {
		DeviceFinder devFinder = new DeviceFinder();
		Vector<DevSet> devSets;
		if (getUserPrinterInfo() == null) {
			devSets = devFinder.discoverDevice(false);
		} else {
			devSets = devFinder
					.discoverDevice(getUserPrinterInfo().enabledTethering);
		}
		Vector<DevSet> addDevSets = new Vector<DevSet>();
		boolean exist;
		for (int i = 0; i < devSets.size(); i++) {
			exist = false;
			DevSet devSet = devSets.get(i);
			for (int j = 0; j < addDevSets.size(); j++) {
				if (addDevSets.get(j).getIp().equals(devSet.getIp())) {
					exist = true;
					break;
				}
			}
			if (!exist)
				addDevSets.add(devSets.get(i));
		}

		return addDevSets;
	}

	/**
	 * Get network printer info
	 * 
	 * @param ip
	 *            specified printer IP address.
	 */
	public NetPrinter getNetPrinterInfo(String ip) {
		// Fields are queried in turn, and the first empty value ends the lookup, leaving the later
		// fields unset.
		DeviceFinder devFinder = new DeviceFinder();
		NetPrinter printer = new NetPrinter();
		printer.ipAddress = ip;
		String retValue = "";

		retValue = devFinder.getMibValue(ip, "1.3.6.1.2.1.25.3.2.1.3.1");
		printer.modelName = retValue;
		if ("".equals(retValue)) {
			return printer;
		}

		retValue = devFinder.getMibValue(ip,
				"1.3.6.1.4.1.2435.2.3.9.4.2.1.5.5.1.0");
		printer.serNo = retValue;
		if ("".equals(retValue)) {
			return printer;
		}

		retValue = devFinder.getMibValue(ip, "1.3.6.1.4.1.1240.2.3.4.1.1.0");
		printer.nodeName = retValue;
		if ("".equals(retValue)) {
			return printer;
		}

		retValue = devFinder.getMibValue(ip, "1.3.6.1.2.1.2.2.1.6.1");
		printer.macAddress = retValue;
		if ("".equals(retValue)) {
			return printer;
		}

		retValue = devFinder.getMibValue(ip, "1.3.6.1.2.1.1.6.0");
		printer.location = retValue;

		return printer;

	}

	/**
	 * Label printers map the label index to a paper id. An id of 0xff means no match and returns
	 * false before the cut flags are copied, leaving paperId at 0xff.
	 */
	private boolean setLabelInfoToRasterParam(int labelIndex) {
		if (getUserPrinterInfo().printerModel.labelPrinter()) {
			mJniRasterParam.paperId = getUserPrinterInfo().printerModel
					.getLabelID(labelIndex);
			if (mJniRasterParam.paperId == 0xff) {
				return false;
			}
		} else {
			mJniRasterParam.paperId = getUserPrinterInfo().paperSize
					.getPaperId();
		}
		mJniRasterParam.isAutoCut = getUserPrinterInfo().isAutoCut;
		mJniRasterParam.isCutAtEnd = getUserPrinterInfo().isCutAtEnd;
		mJniRasterParam.isHalfCut = getUserPrinterInfo().isHalfCut;
		mJniRasterParam.isSpecialTape = getUserPrinterInfo().isSpecialTape;
		mJniRasterParam.isCutMark = getUserPrinterInfo().isCutMark;
		return true;
	}

	/**
	 * Set Printer Output Info.
	 * 
	 * @param labelInfo
	 *            set Label Output Info.
	 */
	public boolean setLabelInfo(LabelInfo labelInfo) {
		// Writes the cut options into the shared settings first, because setLabelInfoToRasterParam
		// copies them from there.
		getUserPrinterInfo().isAutoCut = labelInfo.isAutoCut;
		getUserPrinterInfo().isCutAtEnd = labelInfo.isEndCut;
		getUserPrinterInfo().isHalfCut = labelInfo.isHalfCut;
		getUserPrinterInfo().isSpecialTape = labelInfo.isSpecialTape;
		getUserPrinterInfo().isCutMark = labelInfo.isCutMark;

		setLabelInfoToRasterParam(labelInfo.labelNameIndex);

		JNIWrapper.init(mJniRasterParam);
		// A paper id with no matching native paper fails here, and mPaper keeps its previous
		// value.
		if (!setPaper(mJniRasterParam.paperId)) {
			Logger.f_d(TAG, "getPaper error");
			return false;
		}

		getPrinterSpec();
		return true;
	}

	/**
	 * Get LabelParam of the current paper.
	 * 
	 * @return label parameters, or null if the printer is neither a label
	 *         printer nor a custom paper printer or no paper matches.
	 */
	public LabelParam getLabelParam() {
		// Applies to label and custom paper printers only and returns null for any other model.
		if ((getUserPrinterInfo().printerModel.customPaperPrinter() == false)
				&& (getUserPrinterInfo().printerModel.labelPrinter() == false)) {
			return null;
		}

		Logger.f_d(TAG, "getLabelParamJNI start");
		// The native side reports which paper is active, for example after a custom paper file
		// has been loaded.
		setPaper(JNIWrapper.getLabelParamJNI());

		if (getPaper() == null) {
			Logger.f_d(TAG,
					"mResult.errorCode = ErrorCode.ERROR_WRONG_CUSTOM_INFO");
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_WRONG_CUSTOM_INFO;
			return null;
		}
		LabelParam labelParam = new LabelParam();
		labelParam.headPinNum = getSpec().mHeadpin;
		labelParam.tubeHeadPinNum = getSpec().mTubeHeadpin;
		labelParam.labelWidth = getPaper().mLabelWidth;
		labelParam.labelLength = getPaper().mLabelLength;
		labelParam.paperWidth = getPaper().mPaperWidth;
		labelParam.paperLength = getPaper().mPaperHeight;
		labelParam.imageAreaWidth = getPaper().mImageAreaWidthDot;
		labelParam.imageAreaLength = getPaper().mImageAreaHeightDot;
		labelParam.pinOffsetLeft = getPaper().mPinOffsetLeft;
		labelParam.pinOffsetRight = getPaper().mPinOffsetRight;
		labelParam.physicalOffsetX = getPaper().mPhysicalOffsetXDot;
		labelParam.physicalOffsetY = getPaper().mPhysicalOffsetYDot;
		labelParam.labelType = getPaper().mLabelType;
		labelParam.isAutoCut = mJniRasterParam.isAutoCut;
		labelParam.isEndCut = mJniRasterParam.isCutAtEnd;
		labelParam.isHalfCut = mJniRasterParam.isHalfCut;
		labelParam.isSpecialTape = mJniRasterParam.isSpecialTape;
		labelParam.isCutMark = mJniRasterParam.isCutMark;
		labelParam.paperName = getPaper().mPaperName;
		labelParam.paperNameInch = getPaper().mPaperNameInch;
		labelParam.paperID = getPaper().mPaperId;
		return labelParam;
	}

	/**
	 * Get Printer Output Info.
	 * 
	 * @return label information.
	 */
	public LabelInfo getLabelInfo() {
		// Queries the loaded label and closes the job before reading the status. On error the
		// label index is -1 and both colors are UNSUPPORT.
		LabelInfo labelInfo = new LabelInfo();
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
		setCancel(false);

		init();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			return labelInfo;
		}

		JNIWrapper.getLabelInfo(new ConnectionObserver(mConnect, getUserPrinterInfo()));
		finish();
		if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
			labelInfo.labelNameIndex = -1;
			labelInfo.labelColor = LabelInfo.LabelColor.UNSUPPORT;
			labelInfo.labelFontColor = LabelInfo.LabelColor.UNSUPPORT;
		} else {
			labelInfo.labelNameIndex = checkLabelID();
			labelInfo.labelColor = getResult().labelColor;
			labelInfo.labelFontColor = getResult().labelFontColor;
		}
		// Cut options come from the local parameters, not from the printer.
		labelInfo.isAutoCut = mJniRasterParam.isAutoCut;
		labelInfo.isEndCut = mJniRasterParam.isCutAtEnd;
		labelInfo.isHalfCut = mJniRasterParam.isHalfCut;
		labelInfo.isSpecialTape = mJniRasterParam.isSpecialTape;
		labelInfo.isCutMark = mJniRasterParam.isCutMark;
		labelInfo.labelType = getResult().labelType;
		return labelInfo;
	}

	/**
	 * Converts the label id the printer reported into the model's label order; models that are not
	 * label printers get -1.
	 */
	private int checkLabelID() {
		if (getUserPrinterInfo().printerModel.labelPrinter()) {
			return getUserPrinterInfo().printerModel.getLabelOrder(getResult().labelId);
		} else {
			return -1;
		}
	}

	/**
	 * Check label information in connected label printer.
	 * 
	 * @return label order.
	 */
	public int checkLabelInPrinter() {
		return getLabelInfo().labelNameIndex;
	}

	/**
	 * Get the UsbDevice.
	 * 
	 * @param usbManager
	 *            usb manager
	 * @return usb device.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public UsbDevice getUsbDevice(UsbManager usbManager) {
		// Stores the manager statically so that later USB connections can use it, then looks up
		// the attached device.
		UsbConnectionSetting.setUsbManager(usbManager);
		return UsbConnection.getUsbDevice(usbManager);
	}

	/**
	 * Start printer open process
	 * 
	 * @return true is success false is error
	 */
	private boolean init() {

		// Opens a connection for one operation: prepare the paths, create a connection if none
		// exists, initialize the native layer, read the spec, open, then start the watchdog. Any
		// failure leaves an error code and returns false.
		Logger.f_d(TAG, "init start");
		getBytePath();
		if (getUserPrinterInfo() == null) {
			Logger.f_d(TAG, "mPrinterInfo == null");
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			return false;
		}

		// Inside a startCommunication session the existing connection is reused and no new one is
		// created.
		if (mConnect == null) {
			if (!getCom(getUserPrinterInfo().port)) {
				Logger.f_d(TAG, "getCom == null");
				finish();
				return false;
			}
		}

		if (getUserPrinterInfo() == null) {
			Logger.f_d(TAG, "mConnect == null");
			if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INVALID_PARAMETER;
			}
			return false;
		}
		// For USB, getCom above has already used the spec stored by an earlier setPrinterInfo; it
		// is refreshed here.
		JNIWrapper.init(mJniRasterParam);
		getPrinterSpec();
		// A failed open runs finish, which closes the connection object and sets it to null.
		if (mConnect.open() == false) {
			finish();
			return false;
		} else {
			// The process timeout is set in seconds and passed in milliseconds, so 30 becomes
			// 30000; a session reuses the watchdog already running.
			if (timerTh == null) {
				timerTh = new TimerThread(getUserPrinterInfo().timeout.processTimeoutSec*1000);
				timerTh.start();
			}
		}
		return true;
	}

	/**
	 * Opens a Bluetooth connection to one bonded device and keeps it as mConnect only when a
	 * status query returns ERROR_NONE. Otherwise the connection is closed.
	 */
	private boolean checkBluetooth(BluetoothDevice device) {
		BluetoothConnectionSetting btSetting = new BluetoothConnectionSetting();
		BluetoothConnection connection = new BluetoothConnection(btSetting,
				getResult(), getUserPrinterInfo().timeout);

		if (connection.openNoMacAddress(device)) {
			JNIWrapper.init(mJniRasterParam);
			getPrinterSpec();
			ConnectionObserver connectObserver = new ConnectionObserver(
					connection, getUserPrinterInfo());
			JNIWrapper.getStatus(connectObserver);

			if (getResult().errorCode == PrinterInfo.ErrorCode.ERROR_NONE) {
				mConnect = connection;
				return true;
			}
		}
		connection.setIsConnected(false);
		connection.close();
		return false;
	}

	/**
	 * open printer , but not set Mac Address
	 * 
	 * @return true is success false is error
	 */
	@SuppressLint("NewApi")
	public boolean openNoMacAddress() {

		// Tries each bonded device in turn and keeps the first that answers a status query, so
		// setBluetooth must have supplied the adapter.
		Set<BluetoothDevice> bondedDevices = BluetoothConnectionSetting
				.getBluetoothAdapter().getBondedDevices();
		if (bondedDevices.size() <= 0) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
			return false;
		}
		BluetoothConnectionSetting connectionSetting = new BluetoothConnectionSetting();
		for (BluetoothDevice device : bondedDevices) {
			connectionSetting.macAddress = device.getAddress();
			mConnect = new BluetoothConnection(connectionSetting,getResult(), getUserPrinterInfo().timeout);
			if (isCancel()) {
				mConnect = null;
				return false;
			}
			// Clears an error left by a previous device so the next attempt starts clean, but
			// keeps ERROR_CANCEL.
			if (getResult().errorCode != PrinterInfo.ErrorCode.ERROR_CANCEL) {
				getResult().errorCode = PrinterInfo.ErrorCode.ERROR_NONE;
			}

			if (checkBluetooth(device)) {
				return true;
			}
		}

		// No bonded device answered, so the search ends with ERROR_BROTHER_PRINTER_NOT_FOUND.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_BROTHER_PRINTER_NOT_FOUND;
		mConnect = null;
		return false;
	}

	/**
	 * Ends an operation: closes the connection unless a session is active, deletes temporary files
	 * and stops the watchdog. It always returns true.
	 */
	private boolean finish() {

		// An error ends multi mode, so a failed operation closes the connection even inside a
		// session.
		if ((getResult().errorCode != PrinterInfo.ErrorCode.ERROR_NONE)
				&& (mConnect != null)) {
			mConnect.setMulti(false);
		}

		if (mConnect != null && mConnect.getMulti() == false) {
			mConnect.close();
			mConnect = null;
		}

		// Both deletions run even while a session keeps the connection open.
		tempFileDelete();
		deleteTempFile();
		if (timerTh != null) {
			timerTh.stopFlag();
			// Waits for the watchdog to notice the flag, which can take up to about one 500 ms
			// sleep.
			while (timerTh.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// ignore
				}
			}
			timerTh = null;
		}
		return true;
	}

	/**
	 * Start process until call the method endCommunication().
	 * 
	 * @return true : Complete normally.
	 * @return false : Complete abnormal.
	 */
	public boolean startCommunication() {
		// Sets multi mode after a successful init, so later operations reuse this connection and
		// their finish calls leave it open until endCommunication.
		setCancel(false);
		if (init()) {
			mConnect.setMulti(true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Complete process between start and end.
	 * 
	 * @return true : Complete normally.
	 * @return false : Complete abnormal.
	 */
	public boolean endCommunication() {
		// Clears multi mode so that finish closes the session's connection; with no connection
		// there is nothing to do.
		setCancel(false);
		if (mConnect == null) {
			return true;
		}
		mConnect.setMulti(false);
		finish();
		return true;
	}

	/**
	 * cancel printing process
	 * 
	 * @return true : Complete normally.
	 * @return false : Complete abnormal.
	 */
	public boolean cancel() {
		// May be called from another thread. It records ERROR_CANCEL, sets the shared flag the
		// watchdog polls, and cancels the connection and the native job.
		getResult().errorCode = PrinterInfo.ErrorCode.ERROR_CANCEL;
		setCancel(true);

		if (mConnect != null) {
			mConnect.cancel();
		}
		JNIWrapper.cancelJNI();
		return true;
	}

	/**
	 * Set Handle and MessageType.
	 * 
	 * @param handle
	 *            to show progress message.
	 * @param msgType
	 *            message type.
	 */
	public void setMessageHandle(Handler handle, int msgType) {
		// Both values are stored statically, so progress messages from every instance go to this
		// handler.
		MessageHandler.setHandler(handle);
		MessageHandler.setMsgType(msgType);
	}

	/**
	 * Creates, without opening, the connection for the configured port and returns false when
	 * there is none to make.
	 */
	@TargetApi(Build.VERSION_CODES.DONUT)
	private boolean getCom(PrinterInfo.Port port) {
		Logger.f_d(TAG, "getCom start");
		MessageHandler
				.sendMessage(PrinterInfo.Msg.MESSAGE_START_COMMUNICATION);
		UsbConnectionSetting usbConnectionSetting;
		switch (port) {
		case BLUETOOTH:
			BluetoothConnectionSetting bluetoothConnectionSetting = new BluetoothConnectionSetting();
			bluetoothConnectionSetting.macAddress = getUserPrinterInfo().macAddress;

			// An empty MAC address searches the bonded devices, and that search already queries
			// status over the connection it keeps.
			if ("".equalsIgnoreCase(getUserPrinterInfo().macAddress)) {
				return openNoMacAddress();
			} else {
				mConnect = new BluetoothConnection(
						bluetoothConnectionSetting, getResult(), getUserPrinterInfo().timeout);
			}
			break;
		case NET:
			WifiConnectionSetting wifiConnectionSetting = new WifiConnectionSetting();
			wifiConnectionSetting.ipAddr = getUserPrinterInfo().ipAddress;
			wifiConnectionSetting.macAddr = getUserPrinterInfo().macAddress;
			wifiConnectionSetting.tethering = getUserPrinterInfo().enabledTethering;
			mConnect = new WifiConnection(wifiConnectionSetting, getResult(), getUserPrinterInfo().timeout);
			break;
		case USB:
			// USB connections need API 12 and a spec read earlier; without either, the result is
			// ERROR_INTERNAL_ERROR.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
				if (getSpec() == null) {
					getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
					return false;
				}
				usbConnectionSetting = new UsbConnectionSetting(getSpec());
				mConnect = new UsbConnection(usbConnectionSetting, getResult(), getUserPrinterInfo().timeout);

			} else {
				mConnect = null;
				getResult().errorCode = PrinterInfo.ErrorCode.ERROR_INTERNAL_ERROR;
				Logger.f_d(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1" );
				return false;
			}
			break;
		// FILE, like any other port, gives no connection; init then runs finish and returns false.
		case FILE:
			mConnect = null;
			return false;
		default:
			mConnect = null;
			return false;
		}
		return true;
	}

	/**
	 * Unzip a PDZ file into the work path.
	 * 
	 * @param file
	 *            PDZ file path.
	 * @return paths of the extracted files.
	 */
	public ArrayList<String> unzipFile(final String file) {
		// Extracts every entry directly into the work directory by its name and returns the paths
		// written. An entry whose name needs a missing subdirectory fails to open and stops the
		// extraction.
		ArrayList<String> fileList = new ArrayList<String>();
		boolean success = false;
		InputStream in;
		OutputStream out = null;
		ZipInputStream zis = null;

		try {
			in = new FileInputStream(file);
			zis = new ZipInputStream(new BufferedInputStream(in));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// With a work path of /x/template, entry a.blf is written to /x/template/a.blf.
				String unzip_path = getWorkPath() + "/" + entry.getName();
				// Reject entries that would be written outside the work path
				if (!new File(unzip_path).getCanonicalPath().startsWith(
						new File(getWorkPath()).getCanonicalPath() + File.separator)) {
					// An entry named ../a.bin resolves to /x/a.bin, which lacks the /x/template/
					// prefix, so extraction stops here with an error.
					throw new IOException("Invalid zip entry");
				}
				out = new BufferedOutputStream(new FileOutputStream(unzip_path));

				int data;
				// Data is copied one byte at a time; the buffered stream keeps this from becoming
				// one write per byte.
				while ((data = zis.read()) != -1) {
					out.write(data);
				}
				zis.closeEntry();
				out.close();
				fileList.add(unzip_path);
			}
			zis.close();
			success = true;
		} catch (IOException e) {
			success = false;
			try {
				if (out != null) {
					out.close();
				}
				if (zis != null) {
					zis.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (!success) {
			getResult().errorCode = PrinterInfo.ErrorCode.ERROR_FILE_NOT_SUPPORTED;
		}
		// On failure the list still holds the files extracted before the error, alongside
		// ERROR_FILE_NOT_SUPPORTED.
		return fileList;
	}

	/**
	 * Get paper object.
	 * 
	 * @return paper
	 */
	public Paper getPaper() {
		return mPaper;
	}

	/**
	 * Set paper object.
	 * 
	 * @param paper
	 */
	public void setPaper(Paper paper) {
		// Stores the paper that checkPaper, the PDF paths and the JPEG conversion read; null makes
		// checkPaper fail.
		this.mPaper = paper;
	}
}

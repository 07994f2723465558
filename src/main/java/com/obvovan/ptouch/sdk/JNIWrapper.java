/*
 * Serves as the static bridge between the SDK and the native "createdata" library, and records
 * every outcome in the shared result object from Printer.getResult() rather than returning it.
 * Most public methods make one native call and pass the JNIStatus it returns to setStatus, which
 * copies the status bytes, error code, battery fields and label fields into that shared result.
 * The bitmap print methods first write the Bitmap's pixels to bitmapData.bitmapFile in horizontal
 * strips of little-endian ints, then start the native print. The settings and template methods
 * flatten the caller's maps and lists into plain int and String arrays for the native side.
 */
package com.obvovan.ptouch.sdk;

import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;
import com.obvovan.ptouch.sdk.PrinterInfo.PrinterSettingItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class JNIWrapper {

    static {
        // Runs once, when the class is first initialized, so that every native method below can be
        // linked; if the library cannot be loaded, the first use of JNIWrapper fails with an
        // UnsatisfiedLinkError instead.
        System.loadLibrary("createdata");
    }

    public static native boolean CreatePrintData(JNIRasterParam param);

    public static native String getFirmFileVerJNI(String filePath);

    public static native String getMediaFileVerJNI(String filePath);

    public static native boolean saveBitmapJNI(BitmapData bitmapData, String saveBitmapPath, int length, int widthOfMedia, int brightness);

    public static native boolean isSameVerJNI(String boxRevision, ConnectionObserver connectionObserver);

    public static native String getFirmVerJNI(ConnectionObserver connectionObserver);

    public static native String getMediaVerJNI(ConnectionObserver connectionObserver);

    public static native int getPageCounterJNI(ConnectionObserver connectionObserver);

    public static native int getBatteryWeakJNI(ConnectionObserver connectionObserver);

    public static native int getBootModeJNI(ConnectionObserver connectionObserver);

    public static native Paper[] getPaperList();

    public static native Paper getLabelParamJNI();

    public static native PrinterSpec getPrinterSpec();

    public static native void initJNI(JNIRasterParam param);

    public static native void cancelJNI();

    public static native String getSystemReportJNI(ConnectionObserver connectionObserver);

    public static native String getSerialNumberJNI(ConnectionObserver connectionObserver);

    public static native String getDeviceStatusJNI(ConnectionObserver connectionObserver);

    public static native JNIStatus transferTemplateJNI(String[] stringList, ConnectionObserver connectionObserver);

    public static native JNIStatus updateFirmJNI(String filePath, ConnectionObserver connectionObserver);

    public static native JNIStatus printBitmapsJNI(BitmapData bitmapData, ConnectionObserver connectionObserver, int index, int pageCount);

    public static native JNIStatus printBitmapJNI(BitmapData bitmapData, ConnectionObserver connectionObserver);

    public static native JNIStatus sendPrnJNI(String filePath, ConnectionObserver connectionObserver);

    public static native JNIStatus setPrinterSettingJNI(int[] intList, String[] stringList, ConnectionObserver connectionObserver);

    public static native JNIStatus getPrinterSettingJNI(int[] intList, String[] stringList, ConnectionObserver connectionObserver);

    public static native JNIStatus removeTemplateJNI(int[] intList, ConnectionObserver connectionObserver);

    public static native TemplateInfo[] getTemplateListJNI(ConnectionObserver connectionObserver);

    public static native JNIStatus initPTTCommandJNI(int printMode);

    public static native JNIStatus replaceTextJNI(byte[] data);

    public static native JNIStatus replaceTextIndexJNI(byte[] data, int index);

    public static native JNIStatus replaceTextNameJNI(byte[] prefix, byte[] data);

    public static native JNIStatus addToPTTCommandJNI(byte[] data);

    public static native JNIStatus printPTTCommandJNI(ConnectionObserver connectionObserver);

    public static native JNIStatus getLastStatusJNI();

    public static native JNIStatus getStatusJNI(ConnectionObserver connectionObserver);

    public static native JNIStatus getLabelInfoJNI(ConnectionObserver connectionObserver);

    public static void init(JNIRasterParam param){
        initJNI(param);
    }

    //ステータスを格納
    private static void setStatus(JNIStatus jniStatus){
        // The shared statusBytes array must be at least as long as mStatusBytes, or arraycopy
        // throws IndexOutOfBoundsException; only that many leading bytes are replaced.
        System.arraycopy(jniStatus.mStatusBytes, 0, Printer.getResult().statusBytes, 0, jniStatus.mStatusBytes.length);
        // The first error wins: once errorCode is anything but ERROR_NONE, later calls leave it
        // alone, so a failed getStatus followed by a successful print still reports the getStatus
        // error until other code resets it.
        if(Printer.getResult().errorCode == ErrorCode.ERROR_NONE) {
            Printer.getResult().errorCode = ErrorCode.valueFromID(jniStatus.mErrorCode);
        }

        // Unlike errorCode, the battery and label fields are overwritten on every call, so they
        // always reflect the latest JNIStatus, even after an earlier error.
        Printer.getResult().batteryLevel = jniStatus.mLegacyBatteryLevel; // int legacyBatteryLevel
        Printer.getResult().batteryResidualQuantityLevel = jniStatus.mBatteryResidualQuantityLevel; // int batteryResidualQuantityLevel
        Printer.getResult().maxOfBatteryResidualQuantityLevel = jniStatus.mMaxOfBatteryResidualQuantityLevel; // int maxOfBatteryResidualQuantityLevel
        Printer.getResult().isACConnected = jniStatus.mIsACConnected; // boolean isACConnected
        Printer.getResult().isBatteryMounted = jniStatus.mIsBatteryMounted; // boolean isBatteryMounted
        // valueFromID maps an id that no LabelColor has to UNSUPPORT and logs it, so an unknown
        // color never leaves a null here.
        Printer.getResult().labelColor = LabelInfo.LabelColor.valueFromID(jniStatus.mLabelColor); // LabelColor labelColor
        Printer.getResult().labelFontColor = LabelInfo.LabelColor.valueFromID(jniStatus.mLabelFontColor); // LabelColor labelFontColor
        Printer.getResult().labelId = jniStatus.mLabelId; // int labelId
        Printer.getResult().labelType = jniStatus.mLabelType; // int labelType
    }

    // テンプレートを転送
    public static void templateFile(String[] filePathList, ConnectionObserver connectionObserver) {

        JNIStatus jniStatus = transferTemplateJNI(filePathList, connectionObserver);

        setStatus(jniStatus);
    }

    // ファーム書き込み
    public static void updateFirm(String filePath, ConnectionObserver connectionObserver) {
        JNIStatus jniStatus = updateFirmJNI(filePath, connectionObserver);

        // Set directly, before setStatus, so the firmware result replaces any error already
        // recorded; the first-error rule in setStatus then keeps this code.
        Printer.getResult().errorCode = ErrorCode.valueFromID(jniStatus.mErrorCode);

        setStatus(jniStatus);
    }

    // 印刷
    public static void print(Bitmap bitmap,  BitmapData bitmapData, ConnectionObserver connectionObserver) {
        // The bitmap is written to bitmapData.bitmapFile first, because the native print reads the
        // file rather than the Bitmap. A failed write ends the print here.
        if (!byteFileWriteRGB(bitmap, bitmapData.bitmapFile)) {
            Printer.getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
            return;
        }

        // Reached only after the whole pixel file has been written, because byteFileWriteRGB
        // returns false on any exception during the write.
        printOneBitmap(bitmapData, connectionObserver);
    }

    // 印刷
    public static void print(Bitmap bitmap, BitmapData bitmapData, ConnectionObserver connectionObserver, int index, int pageCount) {
        // Same write-then-print order as the single-image overload, but the print goes through
        // printBitmapsJNI with the page position.
        if (!byteFileWriteRGB(bitmap, bitmapData.bitmapFile)) {
            Printer.getResult().errorCode = ErrorCode.ERROR_INTERNAL_ERROR;
            return;
        }

        // index is this image's place in the list, pageCount the job's pages (files x copies).
        JNIStatus jniStatus = printBitmapsJNI(bitmapData, connectionObserver, index, pageCount);

        setStatus(jniStatus);
    }

    // PRNを印刷
    public static void sendPrn(ConnectionObserver connectionObserver, String filePath){
        // The native call takes the file path first; this wrapper takes the observer first.
        JNIStatus jniStatus = sendPrnJNI(filePath, connectionObserver);
        setStatus(jniStatus);
    }

    // 印刷
    public static void printOneBitmap(BitmapData bitmapData, ConnectionObserver connectionObserver) {
        JNIStatus jniStatus = printBitmapJNI(bitmapData, connectionObserver);
        setStatus(jniStatus);
    }

    // プリンター設定をセット
    public static void setSettings(Map<PrinterSettingItem, String> printerSettingHashMap, ConnectionObserver connectionObserver) {

        // Both arrays are sized to the map, so an empty map still sends two empty arrays to the
        // native side.
        int[] idList = new int[printerSettingHashMap.size()];
        String[] valueList = new String[printerSettingHashMap.size()];

        int idIndex = 0;
        // The id and value for one setting share an index, which keeps each pair together whatever
        // order keySet returns them in.
        for(PrinterSettingItem item : printerSettingHashMap.keySet()){
            idList[idIndex] = item.getId();
            valueList[idIndex] = printerSettingHashMap.get(item);
            idIndex++;
        }

        JNIStatus jniStatus = setPrinterSettingJNI(idList, valueList, connectionObserver);
        setStatus(jniStatus);
    }

    // プリンター設定を取得
    public static void getSettings(List<PrinterSettingItem> printerSettingItemList, Map<PrinterSettingItem,String> printerSettingHashMap, ConnectionObserver connectionObserver) {

        int size = printerSettingItemList.size();
        int[] idList = new int[size];
        String[] valueList = new String[size];

        int idListIndex = 0;
        for(PrinterSettingItem item : printerSettingItemList){
            idList[idListIndex] = item.getId();
            idListIndex++;
        }

        // valueList holds only nulls before this call, and the values are read from it afterwards
        // by index.
        JNIStatus jniStatus = getPrinterSettingJNI(idList, valueList, connectionObserver);
        setStatus(jniStatus);

        // On any recorded error, including one left by an earlier call, the caller's map is left
        // untouched.
        if(Printer.getResult().errorCode != ErrorCode.ERROR_NONE)
            return;

        // 取得結果をhashMapに格納
        for (int j = 0; j < size; j++) {
            PrinterSettingItem item = null;
            for(PrinterSettingItem tempItem : printerSettingItemList) {
                if (tempItem.getId() == idList[j]) {
                    item = tempItem;
                    break;
                }
            }
            if(item != null)
                printerSettingHashMap.put(item, valueList[j]);
        }
    }

    // プリンター設定を取得
    public static void getSettingsByID(List<PrinterSettingItem> printerSettingItemList, Map<PrinterSettingItem,String> printerSettingHashMap, ConnectionObserver connectionObserver) {

        int size = printerSettingItemList.size();
        int[] idList = new int[size];
        String[] valueList = new String[size];

        int idListIndex = 0;
        for(PrinterSettingItem item : printerSettingItemList){
            idList[idListIndex] = item.getId();
            idListIndex++;
        }

        JNIStatus jniStatus = getPrinterSettingJNI(idList, valueList, connectionObserver);
        setStatus(jniStatus);

        if(Printer.getResult().errorCode != ErrorCode.ERROR_NONE)
            return;

        // 取得結果をhashMapに格納
        for (int j = 0; j < size; j++) {
            // Unlike getSettings, the key is rebuilt from the id with valueFromID, and each value
            // is paired with its id purely by array position.
            printerSettingHashMap.put(PrinterSettingItem.valueFromID(idList[j]), valueList[j]);
        }
    }

    public static void removeTemplate(List<Integer> templateIndexList, ConnectionObserver connectionObserver) {
        int size = templateIndexList.size();
        int[] templateIndexArray = new int[size];
        Iterator<Integer> iterator = templateIndexList.iterator();

        // The loop is bounded by the size taken before it, so the iterator is advanced exactly
        // size times.
        for (int i = 0; i < size; i++) {
            // Unboxing: a null element in the list throws NullPointerException before anything is
            // sent.
            templateIndexArray[i] = iterator.next();
        }

        JNIStatus jniStatus = removeTemplateJNI(templateIndexArray, connectionObserver);
        setStatus(jniStatus);
    }

    public static List<TemplateInfo> getTemplateList(List<TemplateInfo> templateInfoList, ConnectionObserver connectionObserver) {
        // The list is cleared first, so on an error the caller gets back the same list object, now
        // empty.
        templateInfoList.clear();

        // This native call returns only the array, so the status for it is fetched separately with
        // getLastStatusJNI just below.
        TemplateInfo[] templateInfos = getTemplateListJNI(connectionObserver);
        // ステータス更新
        setStatus(getLastStatusJNI());

        if(Printer.getResult().errorCode != ErrorCode.ERROR_NONE){
            return templateInfoList;
        }

        // The array is read up to its first null entry; any entries after a null are never added.
        for(TemplateInfo templateInfo : templateInfos) {
            if(templateInfo == null)
                break;
            templateInfoList.add(templateInfo);
        }

        return templateInfoList;
    }

    // PTTコマンドを初期化
    public static void initPTTCommand(int printMode){
        // Each PTT wrapper only forwards its arguments and records the returned status; nothing on
        // the Java side checks the order in which the calls are made.
        JNIStatus jniStatus = initPTTCommandJNI(printMode);
        setStatus(jniStatus);
    }

    // テキストを変更
    public static void replaceText(byte[] pttLyCa) {
        JNIStatus jniStatus = replaceTextJNI(pttLyCa);
        setStatus(jniStatus);
    }

    // テキストを変更 Index
    public static void replaceTextIndex(byte[] pttLyCa, int sequenceNo) {
        JNIStatus jniStatus = replaceTextIndexJNI(pttLyCa, sequenceNo);
        setStatus(jniStatus);
    }

    // テキストを変更 Name
    public static void replaceTextName(byte[] placeHolder, byte[] pttLyCa) {
        JNIStatus jniStatus = replaceTextNameJNI(placeHolder, pttLyCa);
        setStatus(jniStatus);
    }

    // PTTコマンドに追加
    public static void addToPTTCommand(byte[] pttLyCa) {
        JNIStatus jniStatus = addToPTTCommandJNI(pttLyCa);
        setStatus(jniStatus);
    }

    // PTTコマンドを印刷する
    public static void printPTTCommand(ConnectionObserver connectionObserver){
        JNIStatus jniStatus = printPTTCommandJNI(connectionObserver);
        setStatus(jniStatus);
    }

    // ステータスを取得
    public static void getStatus(ConnectionObserver connectionObserver){
        JNIStatus jniStatus = getStatusJNI(connectionObserver);
        setStatus(jniStatus);
    }

    // ラベル情報を取得
    public static void getLabelInfo(ConnectionObserver connectionObserver){
        JNIStatus jniStatus = getLabelInfoJNI(connectionObserver);
        setStatus(jniStatus);
    }

    /**
     * Reads the whole image into one int array of width*height ARGB values, stored row by row with
     * a stride of width; a 100x50 bitmap gives 5000 ints. Returns false if getPixels or the
     * allocation throws an Exception.
     */
    public static boolean byteFileWriteRGB(Bitmap bitmap, BitmapData bitmapData){

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int length = height*width;
        boolean ret = true;

        try {
            bitmapData.pixels = new int[length];
            bitmap.getPixels(bitmapData.pixels,0,width,0 ,0, width, height);
        } catch (Exception e){
            // Unable to allocate RAM to bitmap pixelsof  Byte arrays
            ret = false;
        }

        return ret;
    }

    public static boolean byteFileWriteRGB(Bitmap bitmap, String filePath) {

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        boolean ret = true;
        // Larger bitmaps are split into more strips. For a 2000x3000 bitmap, 2000*3000*16 =
        // 96,000,000, and integer division by 8388608 gives 11, which selects 400 strips.
        int totalPixelsNum = width * height * 16;
        int stripCount = 40;
        int divNum = totalPixelsNum / 8388608; // => totalPixelsNum/(1024*1024*8)
        if (10 < divNum && divNum <= 30) {
            stripCount = 400;
        } else if (30 < divNum) {
            stripCount = 4000;
        }
        // Rows per strip. A bitmap shorter than stripCount would give 0, so it is forced to 1.
        // For example, a height of 3000 with 400 strips gives 7 rows per strip.
        int rowsPerStrip = height / stripCount;
        if (rowsPerStrip == 0) {
            rowsPerStrip = 1;
        }
        final int stripPixelCount = width * rowsPerStrip;
        // One strip-sized buffer is reused for every read, so memory stays at width*rowsPerStrip
        // ints whatever the height.
        int[] pixels = new int[stripPixelCount];
        boolean append = false;
        try {
            int yPositionStart;
            int index = 0;
            // With 3000 rows at 7 rows per strip, this runs 428 times and covers 2996 rows.
            for(index = 0; index < height / rowsPerStrip; index++) {
                yPositionStart = rowsPerStrip * index;
                bitmap.getPixels(pixels, 0, width, 0, yPositionStart, width, rowsPerStrip);
                writeByteInFile(pixels, stripPixelCount, filePath, append);
                // Only the first strip opens the file without append, so a file left by an earlier
                // job is truncated and each later strip is added after it.
                if (append == false){
                    append = true;
                }
            }

            // Covers the rows left after the full strips; in the 3000-row example that is 3000 % 7
            // = 4 rows, starting at row 2996.
            if (height % rowsPerStrip > 0){
                final int lastStripStart = rowsPerStrip * index;
                final int lastRows = height % rowsPerStrip;
                final int lastPixelCount = width * lastRows;
                bitmap.getPixels(pixels, 0, width, 0, lastStripStart, width, lastRows );
                // The buffer still holds old pixels past lastPixelCount, so only that many
                // entries are written.
                writeByteInFile(pixels, lastPixelCount, filePath,append);
            }
        } catch (Exception e ) {
            // Unable to allocate RAM to bitmap pixelsof  Byte arrays

            ret = false;
        }
        return ret;
    }

    /**
     * Writes the first count pixels as 32-bit ARGB ints, little-endian, no header: the pixel file
     * printBitmapJNI reads. append false starts (or truncates) the file.
     */
    private static void writeByteInFile(int[] pixels, int count, String filePath, boolean append) throws IOException {
        // The byte order must be set before asIntBuffer is called, because the int view takes the
        // buffer's order at creation; the buffer holds count*4 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(count * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asIntBuffer().put(pixels, 0, count);
        // The file is opened and closed for every strip, so each strip is fully written before the
        // next getPixels call.
        FileOutputStream fos = new FileOutputStream(filePath, append);
        try {
            fos.write(buffer.array());
        } finally {
            fos.close();
        }
    }
}

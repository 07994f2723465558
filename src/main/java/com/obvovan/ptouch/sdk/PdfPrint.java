/*
 * Renders one page of a PDF into the bitmap file named by bitmapData.bitmapFile, sized in paper
 * dots. createPrnDataFromPDF first runs two checks on the file, then picks the width and height
 * from the paper according to the print mode. If the chosen height is 0, it derives the height
 * from the page's aspect ratio through getPDFSize, and then renders the page. Nothing is returned:
 * each failure is written straight to Printer.getResult().errorCode, replacing any error already
 * recorded there.
 */
package com.obvovan.ptouch.sdk;

import com.Foxit.AndJFPDFEMB.AndrJFPDFEMB;
import com.obvovan.ptouch.sdk.PrinterInfo.ErrorCode;

class PdfPrint {


    public void createPrnDataFromPDF(String filePath, BitmapData bitmapData ,Paper paper, int pageNumber) {
        try {
            // ファイルが印刷可能か確認
            if (AndrJFPDFEMB.a(filePath) == 0) {
                Printer.getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
                return;
            }
            if (AndrJFPDFEMB.b(filePath)  == 0) {
                Printer.getResult().errorCode = ErrorCode.ERROR_FILE_NOT_SUPPORTED;
                return;
            }

            //PDFの出力倍率（サイズ）を設定
            if (Printer.getUserPrinterInfo().printMode == PrinterInfo.PrintMode.FIT_TO_PAPER) {
                //用紙にフィットするように印刷する場合、用紙のサイズで印刷
                bitmapData.bitmapWidth = paper.mPaperWidthDot;
                bitmapData.bitmapHeight = paper.mPaperHeightDot;
            } else {
                //印刷範囲を優先して印刷する場合、印刷範囲のサイズで印刷
                bitmapData.bitmapWidth = paper.mImageAreaWidthDot;
                bitmapData.bitmapHeight = paper.mImageAreaHeightDot;
            }

            //高さが未定の場合はPDFの縦横比から算出
            if(bitmapData.bitmapHeight==0)
            {
                // pageNumber is 1-based for the caller, while the library calls take a 0-based
                // page index.
                PDFSize pdfSize = getPDFSize(filePath, pageNumber - 1);

                // getPDFSize reports every failure as a 0 width and height, and that case is
                // recorded as ERROR_OUT_OF_MEMORY.
                if(pdfSize.height == 0 || pdfSize.width == 0 )
                {
                    Printer.getResult().errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
                    return;
                }
                // The height keeps the page's aspect ratio at the chosen width, truncated toward
                // zero: 696 dots wide on a 612x792 page gives 696*792/612 = 900.7, stored as 900.
                bitmapData.bitmapHeight = (int)((double)bitmapData.bitmapWidth * pdfSize.height  / pdfSize.width);

            }

            // PDF → byteData（PRNデータ）作成
            if (AndrJFPDFEMB.a(filePath, pageNumber - 1,
                    bitmapData.bitmapWidth, bitmapData.bitmapHeight, bitmapData.bitmapFile) != 0) {
                Printer.getResult().errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
                return;
            }
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught here; any other exception from the library calls
            // reaches the caller.
            Printer.getResult().errorCode = ErrorCode.ERROR_OUT_OF_MEMORY;
        }
    }

    /**
     * PDFのサイズ取得
     * @return PDFのサイズ（取得失敗時は幅・高さとも0）
     */
    private PDFSize getPDFSize(String targetFilePathName, int pageNo){
        // Both fields start at 0, so every early return below reports a failure as a 0x0 size.
        PDFSize pdfSize = new PDFSize();

        //ファイル名のチェック
        if(targetFilePathName.length() == 0){
            return pdfSize;
        }

        //ページ番号のチェック
        if(pageNo < 0){
            return pdfSize;
        }

        // PDFライブラリ初期化
        if( AndrJFPDFEMB.a(16777216) != 0 )
        {
            return pdfSize;
        }

        // ドキュメント読み込み
        if(  AndrJFPDFEMB.a( targetFilePathName, null ) != 0 )
        {
            // ライブラリ終了
            AndrJFPDFEMB.a();
            // Each failure return repeats, in the same order, the trailing calls that the success
            // path makes for the steps already passed.
            return pdfSize;
        }

        // ページ読み込み
        if( AndrJFPDFEMB.LoadPage(pageNo) != 0 )
        {
            // ドキュメントを閉じる
            AndrJFPDFEMB.b();

            // ライブラリ終了
            AndrJFPDFEMB.a();
            return pdfSize;

        }

        // The size is read while the page is loaded, before ClosePage runs.
        pdfSize.width = AndrJFPDFEMB.GetPageSizeW();
        pdfSize.height = AndrJFPDFEMB.GetPageSizeH();

        //ページ開放
        AndrJFPDFEMB.ClosePage();

        // ドキュメントを閉じる
        AndrJFPDFEMB.b();

        // ライブラリ終了
        AndrJFPDFEMB.a();

        return pdfSize;
    }

    public class PDFSize
    {
        public int width = 0;
        public int height = 0;
    }

}

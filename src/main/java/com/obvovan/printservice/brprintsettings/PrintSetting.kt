/*
 * Collects a print job's settings for label, receipt or multifunction printers and turns them into
 * a job for the printer SDK. adjustForMediaSize and applyExtraSettings write numeric codes into
 * the single-element setting arrays. loadJobSettings then turns those codes and the Android job's
 * attributes into typed fields, which createPrintParameters copies into a parameter object for the
 * detected model series. createImages rasterizes the job's PDF in the background using
 * pagesPerSheet, mediaSize and duplex left by loadJobSettings, and it may change duplex before
 * createPrintJob reads it. setPdfFiles supplies the file list that createPrintJob passes to every
 * SDK job it builds.
 */
package com.obvovan.printservice.brprintsettings

import android.content.Context
import android.os.Build
import android.os.ParcelFileDescriptor
import android.preference.PreferenceManager
import android.printservice.PrintJob
import android.util.Log
import com.obvovan.pdfrasterizer.PdfRasterizer
import com.obvovan.printservice.PrintJobSetting
import com.obvovan.printservice.R
import com.obvovan.printservice.Utility
import com.obvovan.ptouch.sdk.PrinterInfo
import com.obvovan.sdk.bluetooth.PJSeriesConnector
import com.obvovan.sdk.bluetooth.QLSeriesConnector
import com.obvovan.sdk.bluetooth.RJSeriesConnector
import com.obvovan.sdk.common.Callback
import com.obvovan.sdk.common.IConnector
import com.obvovan.sdk.common.device.ColorProcessing
import com.obvovan.sdk.common.device.Duplex
import com.obvovan.sdk.common.device.MediaSize
import com.obvovan.sdk.common.device.Resolution
import com.obvovan.sdk.common.device.printer.PaperEjectionTray
import com.obvovan.sdk.common.device.printer.PaperFeedingTray
import com.obvovan.sdk.common.device.printer.PrintCollate
import com.obvovan.sdk.common.device.printer.PrintFeedMode
import com.obvovan.sdk.common.device.printer.PrintHalftone
import com.obvovan.sdk.common.device.printer.PrintMargin
import com.obvovan.sdk.common.device.printer.PrintMediaType
import com.obvovan.sdk.common.device.printer.PrintPjPaperKind
import com.obvovan.sdk.common.device.printer.PrintQuality
import com.obvovan.sdk.common.device.printer.PrintScale
import com.obvovan.sdk.common.device.printer.PrinterModelType
import com.obvovan.sdk.common.socket.InvalidJobParametersException
import com.obvovan.sdk.esprint.PJPrintParameters
import com.obvovan.sdk.esprint.PJSeriesPrintJob
import com.obvovan.sdk.esprint.QLPrintParameters
import com.obvovan.sdk.esprint.QLSeriesPrintJob
import com.obvovan.sdk.esprint.RJPrintParameters
import com.obvovan.sdk.esprint.RJSeriesPrintJob
import com.obvovan.sdk.print.PrintJob as BrPrintJob
import com.obvovan.sdk.print.PrintParameters
import com.obvovan.sdk.usb.PJSeriesUsbConnector
import com.obvovan.sdk.usb.RJSeriesUsbConnector
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Mutable holder whose typed fields persist between calls, so one instance carries state from
 * loading settings through rasterizing to building the SDK job.
 */
class PrintSetting {
  /**
   * Each setting is a single-element array so Utility.getAdvancedOptions can write the value in
   * place; -1 means the value has not been set yet.
   */
  private val mediaTypeSetting = intArrayOf(-1)
  private val qualitySetting = intArrayOf(-1)
  private val layoutSetting = intArrayOf(-1)
  private val duplexSetting = intArrayOf(-1)
  private  val marginSetting = intArrayOf(-1)
  private val feedingTraySetting = intArrayOf(-1)
  private val ejectionTraySetting = intArrayOf(-1)
  private val stdTrayWhenFullSetting = intArrayOf(-1)
  private val halftoneSetting = intArrayOf(-1)
  private val feedModeSetting = intArrayOf(-1)
  private val pjPaperKindSetting = intArrayOf(-1)
  private val isAutoCutSetting = intArrayOf(-1)
  private val isCutAtEndSetting = intArrayOf(-1)

  /**
   * Replaced as a whole by setPdfFiles, and handed unchanged to whichever SDK job createPrintJob
   * constructs.
   */
  private var pdfFiles = ArrayList<File>()

  private var mediaSize = MediaSize.Undefined
  private var colorProcessing = ColorProcessing.BlackAndWhite
  private var resolution: Resolution? = null
  /**
   * A 0x0 value means no capability entry matched; only the MFC parameters read this field.
   */
  private var outputResolution = Resolution(0, 0)
  private var mediaType: PrintMediaType? = null
  /**
   * Stays 0 until loadJobSettings runs, and createImages passes it straight to the rasterizer
   * option.
   */
  private var pagesPerSheet: Int = 0
  private var duplex = Duplex.Simplex
  private var margin = PrintMargin.Normal
  private var copyCount: Int = 0
  private var paperFeedingTray = PaperFeedingTray.AutoTray
  private var paperEjectionTray = PaperEjectionTray.Auto_Output
  private var useStdTrayWhenFull: Boolean = false
  private var cutZeroEnabled: Boolean = false
  private var halftone = PrintHalftone.PatternDither
  private var feedMode = PrintFeedMode.FixedPage
  private var pjPaperKind = PrintPjPaperKind.CutSheet

  /**
   * These three fields are copied only into QL parameters.
   */
  private var printQuality = PrinterInfo.PrintQuality.NORMAL
  private var isAutoCut = true
  private var isCutAtEnd = true

  /**
   * UnKnown makes createPrintParameters return null, so createPrintJob returns the job it was
   * given.
   */
  internal enum class ModelSeries {
    PJ, RJ, QL, MFC, UnKnown
  }

  /**
   * Returns without changes when the job has no media size or the device reports no model name.
   * Changed codes are written both to the arrays and to saved settings, so later reads agree with
   * them.
   */
  fun adjustForMediaSize(context: Context, connector: IConnector, printJob: PrintJob) {
    var jobMediaSize = printJob.info.attributes.mediaSize ?: return
    var printerName = connector.device.modelName ?: return
    val isPortraitOnlySize = Utility.isPortraitOnlySize(connector, jobMediaSize.id)
    // quality 2 is replaced unless the media size is portrait only
    if (Utility.getQuality(context, printJob, printerName) == 2 && !isPortraitOnlySize) {
      val quality = Utility.getMarginCode(connector, jobMediaSize.id)
      qualitySetting[0] = quality
      Utility.saveQuality(context, printerName, qualitySetting[0])
    }
    if (Utility.isInkJet(connector)) {
      val savedMediaType = Utility.getSavedMediaType(context, printerName)
      // Configuration.locales exists only from API 24, so older releases fall back to the
      // deprecated single locale.
      val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        context.resources.configuration.locales.get(0)
      } else {
        @Suppress("DEPRECATION")
        context.resources.configuration.locale
      }
      // A saved media type of 1 becomes 2 for any locale whose country is not JP; the JP check
      // makes the outcome depend on device locale, not printer.
      if (savedMediaType == 1 && locale.country != "JP") {
        mediaTypeSetting[0] = 2
        Utility.saveMediaType(context, printerName, 2)
      }
    }
  }

  /**
   * Must run before loadJobSettings, which reads every array's first element and would otherwise
   * see -1 codes.
   */
  fun applyExtraSettings(context: Context, connector: IConnector, printJob: PrintJob) {
    Utility.getAdvancedOptions(context, connector, printJob, mediaTypeSetting, qualitySetting,
        layoutSetting, duplexSetting, marginSetting, feedingTraySetting, ejectionTraySetting, stdTrayWhenFullSetting,
        halftoneSetting, feedModeSetting, pjPaperKindSetting, isAutoCutSetting, isCutAtEndSetting)
  }

  /**
   * Rasterizes each page at the printer's resolution for the current quality and media size;
   * images reach the caller only through the listener, after this method has returned. Throws a
   * plain Exception when the PDF could not be saved.
   */
  fun createImages(printJob: PrintJob, connector: IConnector, cacheDir: File, listener: PdfRasterizer.RasterizeListener) {
    val pdf = Utility.savePdf(printJob, cacheDir)
    if (pdf == null) throw Exception("pdf is null")

    val fileNameFormat = "${pdf.name}_%d"
    val resolution = Utility.getResolution(qualitySetting[0], connector, mediaSize)
    // Pixel size is page size in inches times dots per inch, e.g. 4 in at 300 dpi gives 1200 px;
    // Math.round on a Double yields a Long, hence toInt below.
    val imageWidth = Math.round(Utility.getPdfWidthInInch(printJob) * resolution.width)
    val imageHeight = Math.round(Utility.getPdfHeightInInch(printJob) * resolution.height)

    val rotateAlternately = duplex == Duplex.FlipOnShortEdge
    // The option is built before duplex is changed, so rotation is requested only for jobs that
    // were set to short-edge flipping.
    var option = PdfRasterizer.Option(imageWidth.toInt(), imageHeight.toInt(), cacheDir, pagesPerSheet,
      fileNameFormat = fileNameFormat, rotateAlternate = rotateAlternately)
    // pages are rotated alternately by the rasterizer, so the job itself flips on the long edge
    if (rotateAlternately) {
      duplex = Duplex.FlipOnLongEdge
    }
    // Runs on the Default dispatcher; the descriptor is closed by use only after join returns, so
    // it stays open for the whole rasterization.
    GlobalScope.launch(Dispatchers.Default) {
      ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_READ_ONLY).use {
        val rasterjob = PdfRasterizer()
            .rasterizeAsync(it, option, listener)
        rasterjob.join()
      }
    }
  }

  /**
   * A null array leaves an empty list rather than keeping the previous job's files.
   */
  fun setPdfFiles(files: Array<File>?) {
    pdfFiles = ArrayList()
    if (files != null) pdfFiles.addAll(files)
  }

  /**
   * Converts the array codes into typed fields. Order matters: mediaType and margin are computed
   * before duplex, which depends on both.
   */
  fun loadJobSettings(context: Context, printJobSetting: PrintJobSetting, connector: IConnector, printJob: PrintJob) {
    mediaSize = Utility.getMediaSize(context, printJobSetting)
    colorProcessing = Utility.getColor(printJobSetting)
    resolution = Utility.getResolution(qualitySetting[0], connector, mediaSize)
    mediaType = Utility.getMediaType(mediaTypeSetting[0])
    pagesPerSheet = Utility.getPagesPerSheet(layoutSetting[0])
    // Preferences are stored per model name; the previous media size id feeds both the margin and
    // duplex decisions.
    var previousMediaSizeId = context.getSharedPreferences(connector.device.modelName, Context.MODE_PRIVATE).getString("PREVIOUS_MEDIA_SIZE_ID","")
    val printAttributesMediaSize = printJob.info.attributes.mediaSize
    margin = Utility.getMargin(context, marginSetting[0], previousMediaSizeId, printAttributesMediaSize)
    duplex = Utility.getDuplex(context, printJobSetting, connector, duplexSetting[0],
      previousMediaSizeId, printAttributesMediaSize, margin, mediaType)

    //Save current mediaSize, colormode and duplex setting
    context.getSharedPreferences(connector.device.modelName, Context.MODE_PRIVATE).edit().run {
      // apply writes asynchronously, so a read straight after this call may still see the old
      // values.
      putString("PRINT_MEDIA_SIZE_ID", printJobSetting.mediaSize.id)
      putInt("PRINT_COLOR_MODE", printJobSetting.colorMode)
      putInt("PRINT_DUPLEX_MODE", printJobSetting.duplexMode)
      apply()
    }

    // 100 copies passes and 101 fails. Returning early leaves trays, cut flags, halftone, print
    // quality and output resolution at the values they held before this call.
    copyCount = printJob.info.copies
    if (copyCount > 100) {
      printJob.fail(context.getString(R.string.error_too_many_copies))
      // Jobs above 100 copies are failed here; the callers see the failed job and print nothing.
      return//don't print if over 100 copies
    }

    paperFeedingTray = Utility.getPaperFeedingTray(feedingTraySetting[0])
    paperEjectionTray = Utility.getPaperEjectionTray(ejectionTraySetting[0])
    useStdTrayWhenFull = Utility.isStandardOutputTrayWhenFull(stdTrayWhenFullSetting[0])

    // Reset first so a true value from an earlier job does not carry over; it becomes true only
    // for RJ or QL connectors with one of the listed receipt sizes.
    cutZeroEnabled = false
    if (    (Utility.isRjAnyConnector(connector) &&
                (mediaSize == MediaSize.Receipt2InBy1M || mediaSize == MediaSize.Receipt58MmBy1m
                    || mediaSize == MediaSize.Receipt102MmBy1M))
            ||
            (Utility.isQlAnyConnector(connector) &&
                (mediaSize == MediaSize.Receipt29MmBy1m || mediaSize == MediaSize.Receipt62MmBy1m
                    || mediaSize == MediaSize.Receipt103MmBy1m))) cutZeroEnabled = true
            halftone = Utility.getHalftone(halftoneSetting[0])
            feedMode = Utility.getFeedMode(feedModeSetting[0])
            pjPaperKind = Utility.getPjPaperKind(pjPaperKindSetting[0])
            // The model check is case-sensitive, so only names containing QL-1110NWB exactly get
            // the alternate quality mapping.
            printQuality = Utility.getPrintQuality(qualitySetting[0], connector.device.modelName.contains(
                "QL-1110NWB", false))
            isAutoCut = Utility.isOptionEnabled(isAutoCutSetting[0])
            isCutAtEnd = Utility.isOptionEnabled(isCutAtEndSetting[0])
            // Reset each call so a resolution from a previous job is not reused when no capability
            // entry matches.
            outputResolution = Resolution(0, 0);
            if (connector.device.printer != null &&
                    connector.device.printer.capabilities.outputResolutions != null) {
              val outputResolutions: Map<PrintMediaType, Map<PrintQuality, Resolution>> =
                      connector.device.printer.capabilities.outputResolutions
              if (outputResolutions.isEmpty() == false) {
                val outputResolutionsForMediaTypeAndQualityAndMediaSize =
                        outputResolutions[mediaType]
                if (outputResolutionsForMediaTypeAndQualityAndMediaSize != null
                        && outputResolutionsForMediaTypeAndQualityAndMediaSize.isEmpty() == false) {
                  val qualitySetting = this.qualitySetting[0]
                  // Code 0 selects the Draft entry and codes 1 or 2 the Photographic entry; a
                  // missing entry or any other code keeps 0x0. For example, code 1 with a
                  // Photographic entry of 600x600 yields 600x600.
                  outputResolution = when (qualitySetting) {
                    0 -> outputResolutionsForMediaTypeAndQualityAndMediaSize[PrintQuality.Draft]
                            ?: outputResolution
                    1, 2 -> outputResolutionsForMediaTypeAndQualityAndMediaSize[PrintQuality.Photographic]
                            ?: outputResolution
                    else -> outputResolution
                  }
                }
              }
            }
            Log.d("PrintSetting", "${outputResolution.width}x${outputResolution.height}")
          }

  /**
   * Builds a series-specific SDK job from the current fields and pdfFiles, each with a callback
   * that only logs. When no parameters can be made, or the series is unknown, the job passed in is
   * returned unchanged.
   */
  @Throws(InvalidJobParametersException::class)
  fun createPrintJob(isBluetooth: Boolean, connector: IConnector, printJob: BrPrintJob?, context: Context, logTag: String): BrPrintJob? {
    val series = detectModelSeries(isBluetooth, connector)

    val params = createPrintParameters(series, connector) ?: return printJob

    return when (series) {
      ModelSeries.PJ -> PJSeriesPrintJob(params as PJPrintParameters, context, pdfFiles, getCallback(logTag))
      ModelSeries.RJ -> RJSeriesPrintJob(params as RJPrintParameters, context, pdfFiles, getCallback(logTag))
      ModelSeries.QL -> QLSeriesPrintJob(params as QLPrintParameters, context, pdfFiles, getCallback(logTag))
      ModelSeries.MFC -> BrPrintJob(params, context, pdfFiles, getCallback(logTag))
      else -> printJob
    }
  }

  // Determine the model series based on the connection method.
  private fun detectModelSeries(isBluetooth: Boolean, connector: IConnector): ModelSeries {
    // Model series from the connector class.
    if (isBluetooth) {
      // The USB connector classes are matched here too, but this branch is entered only when
      // isBluetooth is true; a QL connector must be the Bluetooth class to match.
      return when (connector) {
        is PJSeriesConnector, is PJSeriesUsbConnector -> ModelSeries.PJ
        is RJSeriesConnector, is RJSeriesUsbConnector -> ModelSeries.RJ
        is QLSeriesConnector -> ModelSeries.QL
        else -> ModelSeries.UnKnown
      }
    }

    // Model series from the printer's reported model type.
    return when (connector.device.printer.modelType) {
      // Any other model type, including none of the mobile series, is treated as MFC, so this path
      // never yields UnKnown.
      PrinterModelType.PRINT_MOBILE_PJ -> ModelSeries.PJ
      PrinterModelType.PRINT_MOBILE_RJ -> ModelSeries.RJ
      PrinterModelType.PRINT_MOBILE_QL -> ModelSeries.QL
      else -> ModelSeries.MFC
    }
  }

  /**
   * PJ and RJ always use Document quality, QL fixes resolution at 300x300 whatever the field
   * holds, and only MFC uses Draft for quality code 0. The trailing apply sets size, margin,
   * copies, collation and fit-to-area on every non-null result.
   */
  private fun createPrintParameters(series: ModelSeries, connector: IConnector): PrintParameters? {
    return when (series) {
      ModelSeries.PJ -> PJPrintParameters().apply {
        halftone = this@PrintSetting.halftone
        feedMode = this@PrintSetting.feedMode
        pjPaperKind = this@PrintSetting.pjPaperKind
        resolution = this@PrintSetting.resolution
        quality = PrintQuality.Document
      }
      ModelSeries.RJ -> RJPrintParameters().apply {
        cutZeroData = this@PrintSetting.cutZeroEnabled
        halftone = this@PrintSetting.halftone
        resolution = this@PrintSetting.resolution
        quality = PrintQuality.Document
      }
      ModelSeries.QL -> QLPrintParameters().apply {
        // The label index depends on both the media size and whether the model name contains
        // QL-1110NWB, matching the check in loadJobSettings.
        labelNameIndex = Utility.getLabelInfoOrdinal(
            this@PrintSetting.mediaSize, connector.device.modelName.contains("QL-1110NWB", false))
        isAutoCut = this@PrintSetting.isAutoCut
        isCutAtEnd = this@PrintSetting.isCutAtEnd
        cutZeroData = this@PrintSetting.cutZeroEnabled
        halftone = this@PrintSetting.halftone
        printQuality = this@PrintSetting.printQuality
        resolution = Resolution(300, 300)
        quality = PrintQuality.Document
      }
      ModelSeries.MFC -> PrintParameters().apply {
        resolution = this@PrintSetting.resolution
        quality = if (qualitySetting[0] == 0) PrintQuality.Draft else PrintQuality.Document
        mediaType = this@PrintSetting.mediaType
        color = this@PrintSetting.colorProcessing
        duplex = this@PrintSetting.duplex
        paperFeedingTray = this@PrintSetting.paperFeedingTray
        paperEjectionTray = this@PrintSetting.paperEjectionTray
        useStdTrayWhenFull = this@PrintSetting.useStdTrayWhenFull
        outputResolution = this@PrintSetting.outputResolution
      }
      else -> null // Handle unknown series case
    }?.apply {
      paperSize = this@PrintSetting.mediaSize
      margin = this@PrintSetting.margin
      copyCount = this@PrintSetting.copyCount
      collate = PrintCollate.ON
      scale = PrintScale.FitToPrintableArea
    }
  }

  /**
   * The callback only logs that progress or liveness was reported; the progress value itself is
   * not logged.
   */
  private fun getCallback(logTag: String): Callback {
    return object : Callback() {
      override fun onUpdateProcessProgress(progress: Int) {
        Utility.logMessage(logTag, Log.DEBUG, "        onUpdateProcessProgress()")
      }

      override fun onNotifyProcessAlive() {
        Utility.logMessage(logTag, Log.DEBUG, "        onNotifyProcessAlive()")
      }
    }
  }
}

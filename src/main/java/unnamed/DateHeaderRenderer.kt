/*
 * Draws a header for a timestamped item onto a canvas: an optional bold label with the item's
 * name, and an optional relative date centred between two faint divider lines. Sizes and colours
 * are read from context resources on first use. bind sets up the two text paints, and drawContent
 * draws with whatever bind last set, plus the inherited paint.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import java.util.Date

abstract class DateHeaderRenderer<T : Identifiable>(clazz: Class<T>) : ItemRenderer<T>(clazz) {
    /**
     * Each metric is read from resources once, on first access. Kotlin's default lazy is
     * synchronized.
     */
    private val paddingStart by lazy { paddingStartOf(this) }// 内容区域左边距
    private val labelOffset by lazy { labelOffsetOf(this) }// 内容区域下移量
    private val topPadding by lazy { topPaddingOf(this) }// 内容区域内边距:上
    private val lineY by lazy { lineYOf(this) }// 分割线纵坐标
    private val lineStrokeWidth by lazy { lineStrokeWidthOf(this) }// 分割线宽度
    private val textColor by lazy { textColorOf(this) }// 内容区域颜色
    private val accentColor by lazy { accentColorOf(this) }// 绘制颜色
    private val textSize by lazy { textSizeOf(this) }// 绘制尺寸
    private val dateTextSize by lazy { dateTextSizeOf(this) }// 分割线中间日期文本的尺寸

    /**
     * Both flags start false, so drawContent draws nothing until a caller sets one. They also
     * decide which terms getContentHeight keeps.
     */
    var showLabel = false  // 是否绘制标签文本,默认不绘制
    var showDate = false // 是否绘制日期及分割线,默认不绘制

    private val labelPaint = Paint()
    private val datePaint = Paint()

    override fun bind(item: Identifiable, view: BubbleView) {
        super.bind(item, view)

        // Both paints use the default bold typeface. They differ only in colour and size: the
        // label uses the text colour and the date uses the accent colour.
        labelPaint.apply {
            color = getTextColor() // 字体颜色
            textSize = getTextSize() // 字体尺寸
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        datePaint.apply {
            color = getAccentColor() // 前景色
            textSize = getDateTextSize() // 字体尺寸
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
    }

    fun drawContent(canvas: Canvas, isEnd: Boolean, margin: Float) {

        // The label baseline sits labelOffset above getContentHeight(), so its height shifts
        // depending on whether the date row is also shown.
        if (showLabel) {
            var text = item.name
            var measured = labelPaint.measureText(text)

            // End alignment subtracts the measured width. For example, a 1080-wide view with
            // margin 40 and text 200 wide starts the text at x = 840.
            if (isEnd) {// 靠末端绘制
                canvas.drawText(text, view.width-margin-measured,
                    getContentHeight() - getLabelOffset(), labelPaint)
            } else {// 靠起始端绘制
                canvas.drawText(text, margin, // 字符串,坐标,坐标,画笔
                    getContentHeight() - getLabelOffset(), labelPaint)
            }
        }
        if (showDate) {
            var text = Date(item.timestamp).formatRelativeDate(context)
            var measured = datePaint.measureText(text)

            // The inherited paint is switched to stroke style here and is not restored, so later
            // draws through it keep these settings.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = getLineStrokeWidth()
            paint.color = accentColor
            // Alpha must be set after color, because setting a colour also replaces the paint's
            // alpha. A value of 80 out of 255 makes the lines faint.
            paint.alpha = 80 // [0,255]

            // Raising the line by half the date text size makes it run near the middle of the
            // text, whose baseline is getLineY().
            var lineY = getLineY() - datePaint.textSize / 2 //分割线基准线
            // The gap is mirrored on both sides. Width 1000, text 200 and labelOffset 10 place the
            // text at x = 400, end the left line at 370 and start the right line at 630.
            var start = (view.width - measured) / 2 - 3 * getLabelOffset()
            // 左边
            canvas.drawLine(getPaddingStart(), lineY, start, lineY, paint)
            // 右边
            canvas.drawLine(
                view.width - start, lineY,
                view.width - getPaddingStart(), lineY, paint
            )

            // 画日期文本
            canvas.drawText(text, (view.width - measured) / 2,
                getLineY(), datePaint)
        }
    }

    // 标签与日期行所占的高度
    protected fun getContentHeight(): Float =
        getTopPadding().zeroIfTrue(!showLabel) + getLineY().zeroIfTrue(!showDate)

    // lazyBy 多线程的
    // 公共基本参数，都是通过context的资源获得
    companion object {
        // Each helper reads one resource through the renderer's context, so the lazy initialisers
        // above can call them.
        private fun paddingStartOf(renderer: DateHeaderRenderer<*>) =
            renderer.context.getDimension2(DimenResources2.date_header_padding_start) // 内容区域左边距
        private fun labelOffsetOf(renderer: DateHeaderRenderer<*>) =
            renderer.context.getDimension2(DimenResources2.date_header_label_offset) // 内容区域下移量
        private fun topPaddingOf(renderer: DateHeaderRenderer<*>) =
            renderer.context.getDimension2(DimenResources2.date_header_top_padding) // 内容区域内边距:上
        private fun lineYOf(renderer: DateHeaderRenderer<*>) =
            renderer.context.getDimension2(DimenResources2.date_header_line_y) // 分割线纵坐标
        private fun lineStrokeWidthOf(renderer: DateHeaderRenderer<*>) =
            renderer.context.getDimension2(DimenResources2.date_header_line_stroke_width) // 分割线宽度
        private fun textColorOf(renderer: DateHeaderRenderer<*>) =
            renderer.context.getColor(ColorRes2.date_header_text) // 内容区域字体颜色
        private fun accentColorOf(renderer: DateHeaderRenderer<*>) =
            renderer.context.getColor(ColorRes2.date_header_accent)// 绘制颜色
        private fun textSizeOf(renderer: DateHeaderRenderer<*>) =
            renderer.context.getDimension2(DimenResources2.date_header_text_size) // 绘制尺寸
        private fun dateTextSizeOf(renderer: DateHeaderRenderer<*>) =
            renderer.context.getDimension2(DimenResources2.date_header_date_text_size) // 分割线中间日期文本的尺寸
    }

    /**
     * JvmName gives these accessors their own JVM names, so they cannot clash with the getters
     * generated for the same-named delegated properties.
     */
    @JvmName("lineYValue") private fun getLineY() = lineY // 分割线纵坐标
    @JvmName("lineStrokeWidthValue") private fun getLineStrokeWidth() = lineStrokeWidth // 分割线宽度
    @JvmName("labelOffsetValue") private fun getLabelOffset() = labelOffset // 内容区域下移量
    @JvmName("paddingStartValue") private fun getPaddingStart() = paddingStart // 内容区域左边距
    @JvmName("textColorValue") private fun getTextColor() = textColor // 内容区域字体颜色
    @JvmName("topPaddingValue") private fun getTopPadding() = topPadding // 内容区域内边距:上
    @JvmName("accentColorValue") private fun getAccentColor() = accentColor // 绘制颜色
    @JvmName("textSizeValue") private fun getTextSize() = textSize // 绘制尺寸
    @JvmName("dateTextSizeValue") private fun getDateTextSize() = dateTextSize // 分割线中间日期文本的尺寸
}

/*
 * Generates a strip of randomly sized segments, kept in items as (position, width) pairs in
 * pixels, and slides them left by one pixel on each main-thread tick of about 16 ms. start first
 * lays out segments until the strip reaches one and a half screen widths, then schedules the tick.
 * Each tick moves every pair, drops pairs whose right edge has passed zero, and appends more
 * segments once the last one leaves enough room. The callback then runs so the caller can redraw
 * from items. stop disposes the periodic task.
 */
package unnamed

import android.content.Context

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class ItemAnimator(context: Context) {
    companion object {
        private const val FRAME_INTERVAL = 16L
    }

    private var disposable: Disposable? = null
    private val widthRange by lazy {
        ContextUtils.dpToPx(context, 70f).toInt()..ContextUtils.dpToPx(context, 140f).toInt()
    }
    private val heightRange by lazy {
        ContextUtils.dpToPx(context, 48f).toInt()..ContextUtils.dpToPx(context, 72f).toInt()
    }
    private val spacing by lazy {
        ContextUtils.dpToPx(context, 15f).toInt()
    }
    private val margin by lazy {
        ContextUtils.dpToPx(context, 5f).toInt()
    }
    val items: MutableList<Pair<Int, Int>> by lazy { mutableListOf<Pair<Int, Int>>() }

    private val maxWidth = context.resources.displayMetrics.widthPixels * 1.5f
    private var nextStep = 0
    private var itemCount = 0

    private fun layoutItems() {
        // Continues after the end of the last pair, so a refill appends behind existing items
        // instead of restarting at zero.
        var pos = if (items.isEmpty()) 0 else items.last().let { it.first + it.second }
        while (pos < maxWidth) {
            pos += nextStep
            val width = widthRange.random()
            items.add(pos to width)
            itemCount++
            pos += width

            // Counts segments across refills, so after the 1st, 4th, 7th and later segments a 15
            // dp spacer is added 5 dp past its end.
            if (itemCount % 3 == 1) {
                items.add(pos + margin to spacing)
                pos += margin + spacing
            }

            // nextStep is the gap before the next segment and is kept between calls, so a refill
            // reuses the last gap drawn.
            nextStep = heightRange.random()
        }
    }

    fun start(frameCallback: () -> Unit) {
        layoutItems()

        disposable = runPeriodically(FRAME_INTERVAL, TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread()) { frame ->
            val iterator = items.listIterator()
            while (iterator.hasNext()) {
                val (pos, width) = iterator.next()
                val moved = pos - 1 to width
                if (moved.first + moved.second < 0) {
                    iterator.remove()
                } else {
                    iterator.set(moved)
                }

                // Uses the position before this tick's move: refill once the space left before
                // maxWidth fits the pending gap.
                if (!iterator.hasNext() && maxWidth - (pos + width) >= nextStep) {
                    layoutItems()
                    break
                }
            }

            frameCallback()
        }
    }

    fun stop() {
        disposable?.dispose()
        disposable = null
    }

}

package com.belnofen.click.ido.screenshot.view.paint

import android.graphics.Paint
import android.graphics.Path

/**
 * One finished stroke of [PaintView]: its path and the paint it was drawn with, so undo can draw
 * the remaining strokes again.
 */
class StrokeRecord(val path: Path, val paint: Paint)

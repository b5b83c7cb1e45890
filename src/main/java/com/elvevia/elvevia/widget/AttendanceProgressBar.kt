/*
 * Draws a circular progress ring with a text label in its centre. Sizes, colours, text and
 * starting progress come from XML attributes, and the three Paints are then built once. onDraw
 * recomputes the centre from the current size and draws a full circle as the track, a progress arc
 * over it and the centred text. mProgress and mText are public, and a new value shows on the next
 * draw.
 */
package com.elvevia.elvevia.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.elvevia.elvevia.R

import kotlin.math.ceil

class AttendanceProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var mRadius = 0f
    private var mCircleColor = 0
    private var mRingColor = 0
    private var mTextColor = 0
    private var mStrokeWidth = 0f
    private var mTextSize = 0f
    /**
     * Progress is measured against this total: an mProgress of 25 gives a sweep of 360 * 25 / 100
     * = 90 degrees.
     */
    private val mTotalProgress = 100

    var mProgress = 0

    private var mTxtHeight = 0f
    var mText = ""
        set(text) {
            field = text
        }

    private var mRingRadius = 0f

    private var mXCenter = 0
    private var mYCenter = 0
    private var mTxtWidth = 0f

    private var mCirclePaint: Paint? = null
    private var mRingPaint: Paint? = null
    private var mTextPaint: Paint? = null

    init {
        initAttrs(context, attrs)
        initVariable()
    }

    //初始化属性的值
    private fun initAttrs(paramContext: Context, attrs: AttributeSet) {
        // Attributes are read by index in the order of the AttendanceProgressBar styleable, and
        // the array is recycled once all of them are read.
        val localTypedArray = paramContext.getTheme().obtainStyledAttributes(attrs, R.styleable.AttendanceProgressBar, 0, 0)
        mRadius = localTypedArray.getDimension(0, 80.0f)
        mStrokeWidth = localTypedArray.getDimension(1, 10.0f)
        mCircleColor = localTypedArray.getColor(2, -0x1)
        mRingColor = localTypedArray.getColor(3, -0x1)
        mTextColor = localTypedArray.getColor(4, -0x1000000)
        mTextSize = localTypedArray.getDimension(5, 80.0f)
        mText = localTypedArray.getString(6) ?: ""
        mProgress = localTypedArray.getInt(7, 0)
        localTypedArray.recycle()
        // The ring radius is the centre line of the stroke: with the defaults, radius 80 and
        // stroke 10 give 80 + 10 / 2 = 85.
        mRingRadius = mRadius + mStrokeWidth / 2
    }

    //初始化画笔,并设置基本属性
    private fun initVariable() {
        //圆形画笔
        mCirclePaint = Paint()
        mCirclePaint!!.setAntiAlias(true)
        mCirclePaint!!.setColor(mCircleColor)
        mCirclePaint!!.setStyle(Paint.Style.STROKE)
        mCirclePaint!!.setStrokeWidth(mStrokeWidth)

        //环形画笔
        mRingPaint = Paint()
        mRingPaint!!.setAntiAlias(true)
        mRingPaint!!.setColor(mRingColor)
        mRingPaint!!.setStyle(Paint.Style.STROKE)
        mRingPaint!!.setStrokeWidth(mStrokeWidth)

        //字体画笔
        mTextPaint = Paint()
        mTextPaint!!.setAntiAlias(true) //抗锯齿
        mTextPaint!!.setStyle(Paint.Style.FILL)
        mTextPaint!!.setColor(mTextColor)
        mTextPaint!!.setTextSize(mTextSize)
        //计算文字高度
        val fm = mTextPaint!!.getFontMetrics()
        // Text height spans ascent to descent and is rounded up to a whole pixel.
        mTxtHeight = ceil((fm.descent - fm.ascent).toDouble()).toInt().toFloat()
    }

    override fun onDraw(canvas: Canvas) {

        mXCenter = getWidth() / 2
        mYCenter = getHeight() / 2

        // The full circle drawn with mCirclePaint is the track, and the arc drawn next with
        // mRingPaint covers part of it.
        canvas.drawCircle(mXCenter.toFloat(), mYCenter.toFloat(), mRingRadius!!, mCirclePaint)

        //画圆弧 ,画圆环的进度
        val oval = RectF()
        // The oval is the square of side 2 * mRingRadius around the centre, so the arc lies on the
        // same circle as the track.
        oval.left = mXCenter - mRingRadius!! //左上角x
        oval.top = mYCenter - mRingRadius!! //左上角y
        oval.right = (mRingRadius!! * 2 + (mXCenter - mRingRadius!!)) //右下角x
        oval.bottom = (mRingRadius!! * 2 + (mYCenter - mRingRadius!!)) //右下角y

        // Starting at -90 degrees puts zero at the top and sweeps clockwise; mProgress is not
        // clamped, and Canvas draws any sweep of 360 or more as a full circle.
        canvas.drawArc(oval, -90f, 360 * (mProgress.toFloat() / mTotalProgress), false,mRingPaint)

        //画进度百分比
        val txt = mText
        //得到文字宽度
        mTxtWidth = mTextPaint!!.measureText(txt, 0, txt.length)
        //居中显示
        canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint)

    }

}

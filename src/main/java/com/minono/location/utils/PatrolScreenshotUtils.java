/*
 * Draws a patrol track, given as a JSON array of [lat, lng] pairs, into a square transparent
 * bitmap with a red line and a marker at the start. A first pass finds the bounds. One scale
 * factor is then chosen so the larger span covers about 300 pixels. A second pass builds the path,
 * and the result is flipped vertically. The call runs on the calling thread and needs at least one
 * point, because the start marker reads index 0.
 */
package com.minono.location.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.forestry.zengcheng.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PatrolScreenshotUtils {
    /**
     * 根据巡护坐标生成线图，生线图时要翻转坐标原点
     */
    public static BitmapDrawable createBitmapByPointsSync(Context context, JSONArray points) throws JSONException {
        double maxLat = 0;
        double minLat = 180;
        double maxLng = 0;
        double minLng = 180;
        //先求出maxLat minLat maxLng minLng，用于确定比例系数factor
        int count = points.length();
        Paint transparentPaint=new Paint();
        transparentPaint.setColor(Color.TRANSPARENT);//透明色
        Paint linePaint=new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setAntiAlias(true);
        linePaint.setFakeBoldText(true);
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        Path path = new Path();
        double lat;
        double lng;
        //确定x y轴的极值，x y轴取相同的比例系数
        //边距 padding = 30;
        for (int i = 0; i < count; i++) {
            JSONArray point = points.getJSONArray(i);
            lat = point.getDouble(0);
            lng = point.getDouble(1);
            maxLng = lng > maxLng ? lng : maxLng;
            minLng = lng < minLng ? lng : minLng;
            maxLat = lat > maxLat ? lat : maxLat;
            minLat = lat < minLat ? lat : minLat;
        }
        // Example: a longitude span of 0.01 gives (int)(300 / 0.01) = 30000, and a latitude span
        // of 0.02 gives 15000. The smaller value, 15000, is used for both axes, so the shape keeps
        // its proportions.
        int factor = getFactor(maxLng, minLng);//根据参数范围取适当的比例系数
        factor = Math.min(getFactor(maxLat, minLat), factor);//两个方向取较小的比例系数
        //生线图的宽=(max0-min0)*f,高=(max1-min1)*f,f 比例系数
        int width = (int) ((maxLng - minLng) * factor + 60);//横向约束60
        int height = (int) ((maxLat - minLat) * factor + 60);//纵向约束60
        //根据宽高和边距生线图,以宽高较大值作正方形
        int bitmapSize = Math.max(width, height);
        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < points.length(); i++) {
            JSONArray point = points.getJSONArray(i);
            // Latitude (index 0) is the vertical coordinate and longitude (index 1) the
            // horizontal one.
            double y = (point.getDouble(0) - minLat) * factor + 30;
            double x = (point.getDouble(1) - minLng) * factor + 30;
            if (i == 0) {
                path.moveTo((float) x, (float) y);
            } else if (count < 5000 || i % 3 == 0) {//性能优化；超过限制(5000)时只取 1/3 的点
                path.lineTo((float) x, (float) y);
            }
        }
        canvas.drawPaint(transparentPaint);
        canvas.drawPath(path, linePaint);
        //在起点处绘制起点标记
        JSONArray point = points.getJSONArray(0);
        // The start marker uses the same mapping as the path, so it lands on the first point.
        double y = (point.getDouble(0) - minLat) * factor + 30;
        double x = (point.getDouble(1) - minLng) * factor + 30;
        Bitmap bitmapStart = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.circle_white_inner_yellow));
        int SIGN_RADIUS = 7;
        // The drawable is scaled into a 14 by 14 pixel square centred on the start point, whatever
        // its intrinsic size.
        RectF rectF = new RectF((float) (x - SIGN_RADIUS), (float) (y - SIGN_RADIUS), (float) (x + SIGN_RADIUS), (float) (y + SIGN_RADIUS));
        canvas.drawBitmap(bitmapStart, null, rectF, linePaint);
        Matrix matrix = new Matrix();
        // Canvas y grows downward; mirroring puts larger latitudes at the top.
        matrix.postScale(1, -1); //镜像垂直翻转
        // The matrix is applied while copying, and filtering is on for the scaled copy.
        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapSize, bitmapSize, matrix, true);
        return new BitmapDrawable(context.getResources(), finalBitmap);
    }
    /**
     * @param max 最大值
     * @param min 最小值
     * @return 比例系数(整型)
     */
    private static int getFactor(double max, double min) {
        // Integer truncation keeps the factor whole: 300 / 0.007 = 42857.14 becomes 42857.
        return (int) (300 / (max - min));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables get RGB_565, at half the memory; any drawable with transparency gets
        // ARGB_8888. The drawable needs a positive intrinsic size, because createBitmap rejects
        // zero or negative dimensions.
        Bitmap bitmap = Bitmap.createBitmap(width, height,drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}

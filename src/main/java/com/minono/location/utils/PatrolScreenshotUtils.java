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
        // Max starts at 0 and min at 180, so the ranges assume coordinates between 0 and 180.
        double maxLat = 0;
        double minLat = 180;
        double maxLng = 0;
        double minLng = 180;
        //先求出maxLat minLat maxLng minLng，用于确定比例系数factor
        double count = points.length();
        Paint paint1=new Paint();
        paint1.setColor(Color.TRANSPARENT);//透明色
        Paint paint2=new Paint();
        paint2.setColor(Color.RED);
        paint2.setAntiAlias(true);
        paint2.setFakeBoldText(true);
        paint2.setStrokeWidth(3);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        Path path = new Path();
        double lat;
        double lng;
        //确定x y轴的极值，x y轴取相同的比例系数
        //边距 padding = 30;
        for (int i = 0; i < count; i++) {
            JSONArray pp = points.getJSONArray(i);
            lat = pp.getDouble(0);
            lng = pp.getDouble(1);
            // maxLat and minLat hold the range of index 1 of each point; maxLng and minLng hold
            // the range of index 0.
            maxLat = lng > maxLat ? lng : maxLat;
            minLat = lng < minLat ? lng : minLat;
            maxLng = lat > maxLng ? lat : maxLng;
            minLng = lat < minLng ? lat : minLng;
        }
        // The factor maps the wider span to about 300 px: spans 0.02 and 0.01 give 15000 and
        // 30000, so 15000 is kept.
        int factor = getFactor(maxLat, minLat);//根据参数范围取适当的比例系数
        factor = (int) Math.min(getFactor(maxLng, minLng), factor);//两个方向取较小的比例系数
        //生线图的宽=(max0-min0)*f,高=(max1-min1)*f,f 比例系数
        int width = (int) ((maxLat - minLat) * factor + 60);//横向约束60
        int height = (int) ((maxLng - minLng) * factor + 60);//纵向约束60
        //根据宽高和边距生线图,以宽高较大值作正方形
        int shaderSize = (int) Math.max(width, height);
        Bitmap bitmap = Bitmap.createBitmap(shaderSize, shaderSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < points.length(); i++) {
            JSONArray pp = points.getJSONArray(i);
            // Index 0 becomes the vertical coordinate and index 1 the horizontal one.
            double x = (pp.getDouble(0) - minLng) * factor + 30;
            double y = (pp.getDouble(1) - minLat) * factor + 30;
            if (i == 0) {
                path.moveTo((float) y, (float) x);
            } else if (count < 5000 || i % 3 == 0) {//性能优化；超过限制(5000)时只取 1/3 的点
                path.lineTo((float) y, (float) x);
            }
        }
        canvas.drawPaint(paint1);
        canvas.drawPath(path, paint2);
        //在起点处绘制起点标记
        JSONArray pp = points.getJSONArray(0);
        double x = (pp.getDouble(0) - minLng) * factor + 30;
        double y = (pp.getDouble(1) - minLat) * factor + 30;
        Bitmap bitmapStart = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.circle_white_inner_yellow));
        int SIGN_RADIUS = 7;
        // A 14 x 14 px marker centered on the first point, drawn before the flip so it flips with
        // the path.
        RectF rectF = new RectF((float) (y - SIGN_RADIUS), (float) (x - (double) SIGN_RADIUS), (float) (y + (double) SIGN_RADIUS), (float) (x + (double) SIGN_RADIUS));
        canvas.drawBitmap(bitmapStart, null, rectF, paint2);
        Matrix matrix = new Matrix();
        // Canvas y grows downward; mirroring puts larger index 0 values at the top.
        matrix.postScale(1, -1); //镜像垂直翻转
        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, shaderSize, shaderSize, matrix, true);
        return new BitmapDrawable(context.getResources(), finalBitmap);
    }
    /**
     * @param max 最大值
     * @param min 最小值
     * @return 比例系数(整型)
     */
    private static int getFactor(double max, double min) {
        return (int) (300 / (max - min));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565 at half the memory; the others keep alpha in ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height,drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}

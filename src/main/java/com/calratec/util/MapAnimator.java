package com.calratec.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route growing along its points: a grey background polyline of the whole route and a
 * coloured foreground polyline that grows over it. Must be called on the main thread.
 */
public class MapAnimator {

    private static final long DURATION = 1500;

    private static MapAnimator mapAnimator;

    public Polyline foregroundPolyline;
    public Polyline backgroundPolyline;
    /**
     * False while an animation runs, true again at its end.
     */
    public boolean isAninamationisDone = true;

    private ValueAnimator animator;

    private MapAnimator() {
    }

    public static MapAnimator getInstance() {
        if (mapAnimator == null) {
            mapAnimator = new MapAnimator();
        }
        return mapAnimator;
    }

    public void animateRoute(GoogleMap map, List<LatLng> points) {
        final List<LatLng> route = new ArrayList<>(points);
        if (animator != null) {
            animator.cancel();
        }
        if (foregroundPolyline != null) {
            foregroundPolyline.remove();
        }
        if (backgroundPolyline != null) {
            backgroundPolyline.remove();
        }

        backgroundPolyline = map.addPolyline(new PolylineOptions().addAll(route).width(10f).color(Color.GRAY));
        foregroundPolyline = map.addPolyline(new PolylineOptions().add(route.get(0)).width(10f).color(Color.parseColor("#0071bc")));

        isAninamationisDone = false;
        animator = ValueAnimator.ofInt(1, route.size());
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The activity removes the animator's polylines when a new route comes in mid-way.
                if (foregroundPolyline == null) {
                    animation.cancel();
                    return;
                }
                foregroundPolyline.setPoints(new ArrayList<>(route.subList(0, (Integer) animation.getAnimatedValue())));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAninamationisDone = true;
            }
        });
        animator.start();
    }
}

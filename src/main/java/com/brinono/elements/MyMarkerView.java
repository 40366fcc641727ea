package com.brinono.elements;

import android.content.Context;
import android.widget.TextView;

import com.brinono.R;
import com.brinono.models.ValueInTime;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Custom implementation of the MarkerView.
 *
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    private TextView tvDateTime;
    ArrayList<ValueInTime> mValues;

    public MyMarkerView(Context context, int layoutResource, ArrayList<ValueInTime> _mValues) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
        tvDateTime = (TextView) findViewById(R.id.tvDateTime);

        mValues = _mValues;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

        } else {

              try {
                  tvDateTime.setText(mValues.get(e.getXIndex()).getDate());
              } catch (ParseException ex) {
                  ex.printStackTrace();
              }
        }
    }

    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }
}

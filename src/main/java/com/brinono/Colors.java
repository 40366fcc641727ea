package com.brinono;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brinono.click.color_dialog.ColorClick;

import java.util.ArrayList;
import java.util.List;

/**
 * The palette of the metrics colour pickers and the dialog that offers it. Each entry of colors is
 * one colour as {red, green, blue}, 0-255; the first seven are dark enough for white text, since
 * AddMetrics picks its random start background among them.
 */
public class Colors {

    /**
     * Cells per row of the dialog.
     */
    private static final int ROW_SIZE = 6;

    public List<Integer[]> colors = new ArrayList<Integer[]>();

    public Colors() {
        colors.add(new Integer[]{44, 62, 80});
        colors.add(new Integer[]{52, 73, 94});
        colors.add(new Integer[]{22, 160, 133});
        colors.add(new Integer[]{39, 174, 96});
        colors.add(new Integer[]{41, 128, 185});
        colors.add(new Integer[]{142, 68, 173});
        colors.add(new Integer[]{192, 57, 43});
        colors.add(new Integer[]{211, 84, 0});
        colors.add(new Integer[]{243, 156, 18});
        colors.add(new Integer[]{241, 196, 15});
        colors.add(new Integer[]{26, 188, 156});
        colors.add(new Integer[]{46, 204, 113});
        colors.add(new Integer[]{52, 152, 219});
        colors.add(new Integer[]{155, 89, 182});
        colors.add(new Integer[]{231, 76, 60});
        colors.add(new Integer[]{230, 126, 34});
        colors.add(new Integer[]{149, 165, 166});
        colors.add(new Integer[]{127, 140, 141});
        colors.add(new Integer[]{189, 195, 199});
        colors.add(new Integer[]{236, 240, 241});
        colors.add(new Integer[]{44, 44, 44});
        colors.add(new Integer[]{0, 0, 0});
        colors.add(new Integer[]{255, 255, 255});
        colors.add(new Integer[]{255, 255, 153});
    }

    /**
     * Formats an entry the way the metrics store colours, e.g. {44, 44, 44} gives "#2c2c2c".
     */
    private static String toHex(Integer[] color) {
        return String.format("#%02x%02x%02x", color[0], color[1], color[2]);
    }

    /**
     * Shows the palette as rows of colour cells, the cell of current marked. A tap marks the cell,
     * sends message 1 with its colour string ("#rrggbb") to handler through ColorClick, and closes
     * the dialog.
     *
     * ColorClick expects this shape: colorsFrame holds one LinearLayout per row, whose first
     * child is a LinearLayout of cell LinearLayouts, each with its colour string as content
     * description.
     */
    public static void initColorDialog(Activity activity, Handler handler, String current) {
        float density = activity.getResources().getDisplayMetrics().density;
        int cellSize = (int) (40 * density);
        int margin = (int) (4 * density);

        LinearLayout colorsFrame = new LinearLayout(activity);
        colorsFrame.setOrientation(LinearLayout.VERTICAL);
        colorsFrame.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(colorsFrame);

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(scrollView)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        final ColorClick colorClick = new ColorClick(activity, colorsFrame, handler);
        View.OnClickListener cellClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorClick.onClick(view);
                dialog.dismiss();
            }
        };

        List<Integer[]> palette = new Colors().colors;
        LinearLayout cells = null;
        for (int i = 0; i < palette.size(); i++) {
            if (i % ROW_SIZE == 0) {
                LinearLayout row = new LinearLayout(activity);
                cells = new LinearLayout(activity);
                cells.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(cells);
                colorsFrame.addView(row);
            }

            String hex = toHex(palette.get(i));
            LinearLayout cell = new LinearLayout(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
            params.setMargins(margin, margin, margin, margin);
            cell.setLayoutParams(params);
            cell.setGravity(android.view.Gravity.CENTER);
            cell.setBackgroundColor(Color.parseColor(hex));
            cell.setContentDescription(hex);
            cell.setClickable(true);
            cell.setOnClickListener(cellClick);

            // The current colour gets the same marker ColorClick puts on a tapped cell.
            if (hex.equalsIgnoreCase(current)) {
                ImageView iv = new ImageView(activity);
                iv.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
                iv.setImageResource(R.drawable.color_spin_selector);
                cell.addView(iv);
            }

            cells.addView(cell);
        }

        dialog.show();
    }
}

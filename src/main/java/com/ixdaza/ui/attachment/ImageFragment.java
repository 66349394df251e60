/*
 * Shows one image in a title-less dialog fragment. newInstance stores the URL in the fragment's
 * arguments, onCreate reads it back, and onCreateView builds a single ImageView that Picasso fills
 * from that URL. Because the URL is kept in the arguments, the framework can recreate the fragment
 * with it, for example after a rotation.
 */
package com.ixdaza.ui.attachment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Shows an image attachment in full in a plain dialog. The view is a single ImageView built in
 * code, filled by Picasso from the image's URL.
 */
public class ImageFragment extends DialogFragment {
    private static final String ARG_IMAGE_URL = "ARG_IMAGE_URL";

    private String imageUrl;


    public static ImageFragment newInstance(String imageUrl) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public static void createAndShow(FragmentManager fragmentManager, String imageUrl) {
        // Every image is shown under the same fixed tag through the given fragment manager.
        ImageFragment.newInstance(imageUrl)
                .show(fragmentManager, "ImageFragment");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
        // A fragment created without newInstance has no arguments, and imageUrl then stays null.
        if (getArguments() != null) {
            imageUrl = getArguments().getString(ARG_IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        // The width follows the dialog and the height the content. setAdjustViewBounds then fits
        // that height to the image's aspect ratio.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The whole image fits the dialog, keeping its proportions.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The URL is fetched as it is, like DownloadFragment's. A null URL leaves the view empty.
        // A picture larger than the screen is scaled down to fit it, so a big photo is not decoded
        // at full size.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // On a 1080x1920 screen, centerInside decodes a 4000x3000 photo at 1080x810, the largest
        // size that fits both sides. A 500x400 picture stays at its own size, because
        // onlyScaleDown forbids enlarging.
        Picasso.with(imageView.getContext())
                .load(imageUrl)
                .resize(metrics.widthPixels, metrics.heightPixels)
                .centerInside()
                .onlyScaleDown()
                .into(imageView);
        return imageView;
    }
}

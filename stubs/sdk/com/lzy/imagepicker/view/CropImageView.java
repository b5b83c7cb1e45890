// Stand-in for lzy ImagePicker's view.CropImageView (not served here): only its Style enum is used;
// the stand-in picker does not crop.
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE
    }
}

/*
 * Collects a course review with four star ratings, a text of 15 to 500 characters and up to four
 * photos, then posts them as one JSON body to the course comment endpoint. onCreate runs init,
 * which binds the views and the photo slot taps, and then setListener, which wires the submit
 * button, the rating bars and the live character counter. A photo goes from a slot tap through
 * openChooseImageDialog to the camera (followed by a crop step) or the gallery, then through
 * onActivityResult to the inherited uploadQiNiu. Its callback onQiNiuUploadSuccess appends the
 * returned key to imageList and redraws the slots. The rating_* fields are written by the bar
 * listeners and read at submit, while imageList is shared by the upload callback, the delete
 * dialog, the slot redraw and the submit body.
 */
package com.dalberen.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseEvaluateActivity extends BaseActivity implements BaseActivity.QiNiuUploadSuccessListener {

    private Button evaluate_btn;
    private EditText evaluat_et;
    private TextView evaluat_et_tv;

    private TextView
            evaluat_tv_a, evaluat_tv_b, evaluat_tv_c, evaluat_tv_d;
    private RatingBar
            evaluat_rating_a, evaluat_rating_b, evaluat_rating_c, evaluat_rating_d;
    /**
     * Slot pic_i shows imageList[i]; the slot at index imageList.size() holds the add icon.
     */
    ImageView
            pic_0, pic_1, pic_2, pic_3;

    /**
     * Keys from onQiNiuUploadSuccess, kept in slot order. They go unchanged into Picasso.load and
     * into the submitted images array, so each must be a value Picasso can load.
     */
    private List<String> imageList = new ArrayList<>();

    /**
     * 0 means unrated, and submit refuses while any of the four is 0. The listeners truncate the
     * float rating, so a bar at 0.5 stays 0 and 3.5 becomes 3.
     */
    private int
            rating_a = 0,
            rating_b = 0,
            rating_c = 0,
            rating_d = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_evaluate);
        // init must come first, because setListener dereferences the views that init assigns and
        // would throw a NullPointerException on null fields.
        init();
        setListener();
    }

    @Override
    protected String activityName() {
        return "课程评价";
    }

    private void setListener() {
        evaluate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first failing check shows a toast; for example, with all four rated and
                // 10 characters typed, only the under-15 message appears. Lengths of exactly 15
                // and exactly 500 pass.
                if (rating_a == 0) {
                    Toast.makeText(CourseEvaluateActivity.this, "总评未评分", Toast.LENGTH_LONG).show();
                } else if (rating_b == 0) {
                    Toast.makeText(CourseEvaluateActivity.this, "师资水平未评分", Toast.LENGTH_LONG).show();
                } else if (rating_c == 0) {
                    Toast.makeText(CourseEvaluateActivity.this, "教学态度未评分", Toast.LENGTH_LONG).show();
                } else if (rating_d == 0) {
                    Toast.makeText(CourseEvaluateActivity.this, "课堂氛围未评分", Toast.LENGTH_LONG).show();
                } else if (15 > evaluat_et.getText().length()) {
                    Toast.makeText(CourseEvaluateActivity.this, "您的评论未满15字~", Toast.LENGTH_LONG).show();
                } else if (500 < evaluat_et.getText().length()) {
                    Toast.makeText(CourseEvaluateActivity.this, "您的评论超过500字~", Toast.LENGTH_LONG).show();
                } else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("content", evaluat_et.getText());
                        // The keys do not follow the letter order: rating_b is sent as
                        // teacher_rating and rating_c as attitude, so keep this mapping in step
                        // with the bars in the layout.
                        params.put("rating", rating_a);// 总评
                        params.put("attitude", rating_c);
                        params.put("teacher_rating", rating_b);
                        params.put("atmosphere", rating_d);// 课堂氛围
                        // The course id comes from the launching intent's courseID extra. If that
                        // extra is absent, getStringExtra returns null, and JSONObject.put with a
                        // null value removes the key instead of sending it.
                        params.put("course_id", getIntent().getStringExtra("courseID"));
                        // Photo keys are sent in slot order; with no photos an empty array is
                        // still sent.
                        JSONArray imageJSONArray = new JSONArray();
                        for (String s : imageList) {
                            imageJSONArray.put(s);
                        }
                        params.put("images", imageJSONArray);
                        // request is inherited. On success the screen returns RESULT_OK to a
                        // caller that started it for a result and closes. On failure it shows the
                        // server's message and stays open, so the user can submit again.
                        request(Request.Method.POST, "/service/course_comment/commitComment", params, new NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                Toast.makeText(CourseEvaluateActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                                setResult(RESULT_OK, null);
                                finish();
                            }

                            @Override
                            public void onFailure(int errCode, String errMessage) {
                                Toast.makeText(CourseEvaluateActivity.this, errMessage, Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (JSONException e) {
                        // If building the body fails, nothing is sent and the user sees no
                        // message.
                        e.printStackTrace();
                    }
                }
            }
        });
        // Each bar listener stores the truncated value and sets its label; a value of 3.0 gives
        // rating_a = 3 and the label "3星". This bar uses star counts for its labels, while the
        // other three use words that run from poor to very good.
        evaluat_rating_a.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating_a = (int) v;
                // The switch has no case for 0, so values below 1 are labeled here; a value above
                // 5 would match no case and leave the previous label.
                if (v < 1.0f) {
                    evaluat_tv_a.setText("未评价");
                }
                switch ((int) v) {
                    case 1:
                        evaluat_tv_a.setText("1星");
                        break;
                    case 2:
                        evaluat_tv_a.setText("2星");
                        break;
                    case 3:
                        evaluat_tv_a.setText("3星");
                        break;
                    case 4:
                        evaluat_tv_a.setText("4星");
                        break;
                    case 5:
                        evaluat_tv_a.setText("5星");
                        break;
                }
            }
        });
        // Same pattern as bar a, with the word labels.
        evaluat_rating_b.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating_b = (int) v;
                if (v < 1.0f) {
                    evaluat_tv_b.setText("未评价");
                }
                switch ((int) v) {
                    case 1:
                        evaluat_tv_b.setText("差");
                        break;
                    case 2:
                        evaluat_tv_b.setText("一般");
                        break;
                    case 3:
                        evaluat_tv_b.setText("好");
                        break;
                    case 4:
                        evaluat_tv_b.setText("很好");
                        break;
                    case 5:
                        evaluat_tv_b.setText("非常好");
                        break;
                }
            }
        });
        // Same pattern as bar b; its value is sent as attitude.
        evaluat_rating_c.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating_c = (int) v;
                if (v < 1.0f) {
                    evaluat_tv_c.setText("未评价");
                }
                switch ((int) v) {
                    case 1:
                        evaluat_tv_c.setText("差");
                        break;
                    case 2:
                        evaluat_tv_c.setText("一般");
                        break;
                    case 3:
                        evaluat_tv_c.setText("好");
                        break;
                    case 4:
                        evaluat_tv_c.setText("很好");
                        break;
                    case 5:
                        evaluat_tv_c.setText("非常好");
                        break;
                }
            }
        });
        // Same pattern as bar b; its value is sent as atmosphere.
        evaluat_rating_d.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rating_d = (int) v;
                if (v < 1.0f) {
                    evaluat_tv_d.setText("未评价");
                }
                switch ((int) v) {
                    case 1:
                        evaluat_tv_d.setText("差");
                        break;
                    case 2:
                        evaluat_tv_d.setText("一般");
                        break;
                    case 3:
                        evaluat_tv_d.setText("好");
                        break;
                    case 4:
                        evaluat_tv_d.setText("很好");
                        break;
                    case 5:
                        evaluat_tv_d.setText("非常好");
                        break;
                }
            }
        });

        // Live counter under the comment box, with the same 15 and 500 bounds that submit checks.
        evaluat_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole current text, so every edit recomputes from scratch. For 10
                // characters it asks for 5 more, for 120 it allows 380 more, and for 510 it
                // reports 10 too many. Only the two upper branches set a color, so the under-15
                // message keeps whatever color was set last.
                int textLength = evaluat_et.getText().length();
                if (textLength < 15) {
                    int i = 15 - textLength;
                    evaluat_et_tv.setText("加油！还差" + i + "个字哦~");
                } else if (15 <= textLength && textLength <= 500) {
                    int i = 500 - textLength;
                    evaluat_et_tv.setText("好样的！还能写" + i + "个字哦！");
                    evaluat_et_tv.setTextColor(getResources().getColor(R.color.evaluate));
                } else {
                    int i = textLength - 500;
                    evaluat_et_tv.setText("您的字数已经超" + i + "个字！");
                    evaluat_et_tv.setTextColor(getResources().getColor(R.color.main_color));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Binds the views, makes the toolbar's back icon finish the screen, and gives each photo slot
     * its fixed index 0 to 3. openChooseImageDialog compares that index with the photo count.
     */
    public void init() {
        evaluate_btn = (Button) findViewById(R.id.evaluate_btn);
        evaluat_et = (EditText) findViewById(R.id.evaluat_et);
        evaluat_rating_a = (RatingBar) findViewById(R.id.evaluat_rating_a);
        evaluat_rating_b = (RatingBar) findViewById(R.id.evaluat_rating_b);
        evaluat_rating_c = (RatingBar) findViewById(R.id.evaluat_rating_c);
        evaluat_rating_d = (RatingBar) findViewById(R.id.evaluat_rating_d);
        evaluat_tv_a = (TextView) findViewById(R.id.evaluat_tv_a);
        evaluat_tv_b = (TextView) findViewById(R.id.evaluat_tv_b);
        evaluat_tv_c = (TextView) findViewById(R.id.evaluat_tv_c);
        evaluat_tv_d = (TextView) findViewById(R.id.evaluat_tv_d);
        evaluat_et_tv = (TextView) findViewById(R.id.evaluat_et_tv);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.toolbar_nav_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pic_0 = (ImageView) findViewById(R.id.pic_0);
        pic_1 = (ImageView) findViewById(R.id.pic_1);
        pic_2 = (ImageView) findViewById(R.id.pic_2);
        pic_3 = (ImageView) findViewById(R.id.pic_3);

        pic_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseImageDialog(0);
            }
        });
        pic_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseImageDialog(1);
            }
        });
        pic_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseImageDialog(2);
            }
        });
        pic_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseImageDialog(3);
            }
        });

    }

    /**
     * A tap on the slot equal to the photo count is the add slot and offers camera or gallery (with
     * the SD card mounted); a tap on a lower slot asks to delete that photo.
     */
    public void openChooseImageDialog(final int index) {
        // With two photos, a tap on pic_2 (index 2) offers camera or gallery, while a tap on pic_0
        // offers to delete imageList[0].
        if (imageList.size() == index) {
            // Camera and gallery both write to the temp file on the SD card.
            if (getTempFile() == null) {
                Toast.makeText(CourseEvaluateActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
                return;
            }
            // Item 0 is the camera and item 1 is the gallery; the result comes back through
            // onActivityResult with PICK_FROM_CAMERA or PICK_FROM_FILE.
            new AlertDialog.Builder(CourseEvaluateActivity.this).setTitle("请选择").setItems(new String[]{"照相机", "相册"}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == 0) {
                        // The camera writes the full photo to the temp file through EXTRA_OUTPUT.
                        // onActivityResult then sends that file to the crop step.
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                getTempUri());
                        startActivityForResult(captureIntent, PICK_FROM_CAMERA);
                    } else {
                        Intent pickIntent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickIntent.setType("image/*");
                        // These extras ask the picker to crop to a square and write a JPEG into
                        // the temp file; a picker that ignores them is covered by the
                        // data.getData() fallback in onActivityResult.
                        pickIntent.putExtra("crop", "true");
                        pickIntent.putExtra(MediaStore.EXTRA_OUTPUT,getTempUri());
                        pickIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        pickIntent.putExtra("aspectX",256);
                        pickIntent.putExtra("aspectY", 256);
                        startActivityForResult(pickIntent, PICK_FROM_FILE);
                    }
                }

            }).show();
        } else {
            new AlertDialog.Builder(CourseEvaluateActivity.this).setTitle("是否删除？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // remove(int) removes by position, so later photos shift down one
                            // slot, and the redraw moves the add icon back by one.
                            imageList.remove(index);
                            updateUploadImageToolbar();
                            dialogInterface.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }

    /**
     * Request codes that route results in onActivityResult; the three values must stay distinct.
     */
    private final int PICK_FROM_CAMERA = 0;
    private final int PICK_FROM_FILE = 1;
    private final int PIC_CROP = 2;

    /**
     * Redraws the four slots from imageList: the photos come first, then one add icon, and the
     * later slots are hidden. Only sizes 0 to 4 redraw the slots; at any other size only pic_0 is
     * made visible.
     */
    public void updateUploadImageToolbar() {
        // pic_0 is shown at every size: as the add icon when the list is empty, otherwise as the
        // first photo.
        pic_0.setVisibility(View.VISIBLE);
        if (imageList.size() == 0) {
            pic_0.setImageResource(R.mipmap.add_pic);
            pic_1.setVisibility(View.INVISIBLE);
            pic_2.setVisibility(View.INVISIBLE);
            pic_3.setVisibility(View.INVISIBLE);
        }

        if (imageList.size() == 1) {
            pic_1.setVisibility(View.VISIBLE);
            pic_2.setVisibility(View.INVISIBLE);
            pic_3.setVisibility(View.INVISIBLE);
            // A null or empty key skips the load, so that slot keeps whatever image it showed
            // before.
            if (imageList.size() > 0 && imageList.get(0) != null && imageList.get(0).length() > 0) {
                Picasso.with(this).load(imageList.get(0)).placeholder(R.mipmap.placeholder).into(pic_0);
            }
            pic_1.setImageResource(R.mipmap.add_pic);
        }

        if (imageList.size() == 2) {
            pic_1.setVisibility(View.VISIBLE);
            pic_2.setVisibility(View.VISIBLE);
            pic_3.setVisibility(View.INVISIBLE);
            if (imageList.size() > 0 && imageList.get(0) != null && imageList.get(0).length() > 0) {
                Picasso.with(this).load(imageList.get(0)).placeholder(R.mipmap.placeholder).into(pic_0);
            }
            if (imageList.size() > 1 && imageList.get(1) != null && imageList.get(1).length() > 0) {
                Picasso.with(this).load(imageList.get(1)).placeholder(R.mipmap.placeholder).into(pic_1);
            }
            pic_2.setImageResource(R.mipmap.add_pic);            
        }

        if (imageList.size() == 3) {

            pic_1.setVisibility(View.VISIBLE);
            pic_2.setVisibility(View.VISIBLE);
            pic_3.setVisibility(View.VISIBLE);
            if (imageList.size() > 0 && imageList.get(0) != null && imageList.get(0).length() > 0) {
                Picasso.with(this).load(imageList.get(0)).placeholder(R.mipmap.placeholder).into(pic_0);
            }
            if (imageList.size() > 1 && imageList.get(1) != null && imageList.get(1).length() > 0) {
                Picasso.with(this).load(imageList.get(1)).placeholder(R.mipmap.placeholder).into(pic_1);
            }
            if (imageList.size() > 2 && imageList.get(2) != null && imageList.get(2).length() > 0) {
                Picasso.with(this).load(imageList.get(2)).placeholder(R.mipmap.placeholder).into(pic_2);
            }
            pic_3.setImageResource(R.mipmap.add_pic);
        }

        // At four photos there is no add slot; no index equals the size, so every slot tap leads
        // to the delete dialog.
        if (imageList.size() == 4) {
            ImageView[] pics = {pic_0, pic_1, pic_2, pic_3};
            for (int i = 0; i < 4; i++) {
                pics[i].setVisibility(View.VISIBLE);
                if (imageList.get(i) != null && imageList.get(i).length() > 0) {
                    Picasso.with(this).load(imageList.get(i)).placeholder(R.mipmap.placeholder).into(pics[i]);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class gets the result first, before the branches below.
        super.onActivityResult(requestCode, resultCode, data);
        //在startActivityForResult()结束后会执行
        if (RESULT_OK == resultCode) {
            // Reads the same path that getTempFile builds, so TEMP_PHOTO_FILE and this literal
            // must name the same file. A gallery that leaves it empty returns the photo's address.
            if (requestCode == PICK_FROM_FILE) {
                // The gallery crop writes to the temp file, so decoding it first picks up the
                // cropped image.
                String filePath = Environment.getExternalStorageDirectory() + "/tmp.jpg";
                Bitmap selectedImage = BitmapFactory.decodeFile(filePath);
                if (selectedImage == null && data != null && data.getData() != null) {
                    try {
                        selectedImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // The decoded bitmap goes on to upload whichever way it was obtained; success
                // arrives at onQiNiuUploadSuccess through this listener.
                uploadQiNiu(selectedImage, this);
            } else if (requestCode == PICK_FROM_CAMERA) {
                // 拍照后进入剪裁
                Intent intent = new Intent("com.android.camera.action.CROP");
                // The camera photo in the temp file goes to the system crop action, at 256×256.
                // return-data asks for the bitmap in the result extras, which the PIC_CROP branch
                // reads.
                intent.setDataAndType(getTempUri(), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 256);
                intent.putExtra("aspectY", 256);
                intent.putExtra("outputX", 256);
                intent.putExtra("outputY", 256);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, PIC_CROP);
            } else if (requestCode == PIC_CROP) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The cropped bitmap comes back in the data extra, not in the temp file.
                    Bitmap thePic = extras.getParcelable("data");
                    uploadQiNiu(thePic, this);
                }
            }
        }
    }

    /**
     * A single shared file in the external storage root, used by both the camera and the gallery
     * paths.
     */
    private static final String TEMP_PHOTO_FILE = "tmp.jpg";

    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Returns null when external storage is not mounted, which openChooseImageDialog checks before
     * opening any picker. createNewFile does nothing if the file exists, and an IOException is
     * ignored, so the File is still returned.
     */
    private File getTempFile() {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
            try {
                file.createNewFile();
            } catch (IOException e) {

            }
        }
        return file;
    }

    @Override
    public void onQiNiuUploadSuccess(String key) {
        // Deleting the temp file after each upload matters because the gallery branch decodes this
        // file first. A leftover file would make a picker that writes nothing return the previous
        // photo.
        File tmpFile = getTempFile();
        tmpFile.delete();
        // Appending puts the new photo in the former add slot, and the redraw moves the add icon
        // one slot right.
        imageList.add(key);
        updateUploadImageToolbar();
    }
}

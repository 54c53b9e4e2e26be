/*
 * Form screen for entering or editing one car's plate, type, dispatch state, brand, model, mileage
 * and description, gathered into a single CarInfo. On create it defaults the state to
 * dispatchable. If the starting intent carries a "carinfo" extra, its values are copied into the
 * form. The type and state popups write their choice straight into car, while the text fields are
 * read only at submit. Submit validates the form, shows a loading dialog and sends the car through
 * mQihuaJni. The car goes back as the activity result only once HanderRecvMsg receives the
 * matching message.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.CountedText;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class AddCarActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout leftBack;
    private RelativeLayout rightLayout;
    private TextView rightText;
    private TextView titleText;

    private EditText plateEdit;
    private TextView carTypeText;
    private RelativeLayout typeLayout;

    private TextView stateText;
    private RelativeLayout stateLayout;

    private EditText brandEdit;
    private EditText modelEdit;
    private EditText kmEdit;
    private EditText contentEdit;
    /**
     * Refilled from the database each time the type popup opens; typeListener indexes into it, so
     * it must be the same list the shown options were built from.
     */
    private List<CountedText> carTypes = new ArrayList<>();
    /**
     * The single record that the popups, loadCar and submit write into and that the result intent
     * returns.
     */
    private CarInfo car = new CarInfo();

    /**
     * Rebuilt in showStatePopup before each show; stateListener indexes into it.
     */
    List<String> stateOptions = new ArrayList<>();

    private ListPopup.ClickItemListener stateListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int position) {
            stateText.setText(stateOptions.get(position));
            // State numbers are the list index plus one: the first option, dispatchable, gives 1
            // and the second gives 2.
            car.carState = position + 1;
        }
    };

    private ListPopup.ClickItemListener typeListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int position) {
            carTypeText.setText(carTypes.get(position).text);
            // The stored type is the entry's count field, not its position in the list.
            car.carType = carTypes.get(position).count;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_car_activity);
        initViews();
        loadCar();
    }

    private void loadCar() {
        // Default for a new car; replaced below when an existing car is passed in.
        car.carState = 1;
        stateText.setText("可派");
        CarInfo info = (CarInfo) getIntent().getSerializableExtra("carinfo");
        if (info != null) {
            car.carState = info.carState;
            // Only state and type are copied into car here; the other fields go into the edit
            // texts and are read back at submit.
            car.carType = info.carType;

            // Any state other than 1 is shown as not dispatchable.
            if (info.carState == 1) {
                stateText.setText("可派");
            } else {
                stateText.setText("不可派");
            }
            plateEdit.setText(info.carNumber);
            // Looks up the display name for the stored type code in category 1, the same category
            // showTypePopup loads.
            carTypeText.setText("" + dbSevice.findFlowTypeName(1, info.carType).text);
            brandEdit.setText(info.carBrand);
            modelEdit.setText(info.carModel);
            // Concatenating with an empty string passes the int as text, since setText(int) would
            // treat it as a resource id.
            kmEdit.setText("" + info.kmValue);
            contentEdit.setText(info.cardesc);
        }
    }

    private void initViews() {
        leftBack = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        rightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        rightLayout.setVisibility(View.VISIBLE);
        rightText = (TextView) findViewById(R.id.tvRight);
        rightText.setText("确定");
        rightText.setTextSize(16);
        titleText = (TextView) findViewById(R.id.title_layout_title);
        titleText.setText("车辆详情");
        leftBack.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        plateEdit = (EditText) findViewById(R.id.edit_cph);
        carTypeText = (TextView) findViewById(R.id.car_type);
        stateText = (TextView) findViewById(R.id.zhuangtai);
        typeLayout = (RelativeLayout) findViewById(R.id.rl_car_parent_type);
        stateLayout = (RelativeLayout) findViewById(R.id.ll_state_parent);
        typeLayout.setOnClickListener(this);
        stateLayout.setOnClickListener(this);
        brandEdit = (EditText) findViewById(R.id.edit_pp);
        modelEdit = (EditText) findViewById(R.id.edit_cx);
        kmEdit = (EditText) findViewById(R.id.edit_incarNmb);
        contentEdit = (EditText) findViewById(R.id.edit_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_car_parent_type:
                showTypePopup();
                break;
            case R.id.ll_state_parent:
                showStatePopup();
                break;
            case R.id.title_layout_leftRel :
                finish();
                break;
            case R.id.title_layout_rightRel :
                submit();
                break;

            default:
                break;
        }
    }

    private void showStatePopup() {
        ListPopup popup = new ListPopup(this);
        stateOptions.clear();
        stateOptions.add("可派");
        stateOptions.add("不可派");
        popup.show(stateLayout, stateOptions, stateListener);
    }

    private void submit() {
        car.carNumber = "" + plateEdit.getText().toString();
        car.carBrand = "" + brandEdit.getText().toString();
        car.carModel = "" + modelEdit.getText().toString();
        String kmStr = kmEdit.getText().toString();
        // An empty mileage field leaves car.kmValue unchanged; non-numeric text makes parseInt
        // throw NumberFormatException.
        if(!TextUtils.isEmpty(kmStr)){
            car.kmValue = Integer.parseInt(kmStr);
        }
        car.cardesc = "" + contentEdit.getText().toString();
        // The fields are copied before validation, so car already holds the typed values even when
        // submit stops here.
        if(TextUtils.isEmpty(car.carNumber)){
            Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The type is checked through its label text, not car.carType, so a car loaded from the
        // intent passes once the label shows its name.
        String carTypeString = "" + carTypeText.getText().toString();
        if (TextUtils.isEmpty(carTypeString)) {
            Toast.makeText(this, "请选择用车类型", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog stays up until HanderRecvMsg handles the reply and dismisses it.
        showLoadingDialog();
        mQihuaJni.AddCar(car.carNumber, car.carType, car.carState,
                car.carBrand, car.carModel, car.kmValue, car.cardesc);
        mQihuaJni.UploadUserFlowInfoToServer();
    }

    private void showTypePopup() {
        ListPopup popup = new ListPopup(this);
        List<String> options = new ArrayList<>();
        // Reassigned before the popup shows, so typeListener reads the same list these labels came
        // from.
        carTypes = dbSevice.loadFlowTypeNames(1);
        //数据库加载
        for (CountedText ct : carTypes) {
            options.add(ct.text);
        }
        popup.show(typeLayout, options, typeListener);
    }

    @Override
    public void HanderRecvMsg(int msgtype, int param1, int param2, String param3, String param4, String param5) {
        super.HanderRecvMsg(msgtype, param1, param2, param3, param4, param5);
        switch(msgtype) {
            // car added on the server
            case 200704:
                dismissDialog();
                // A caller that passes type 1 gets the car under the key "car2" and any other
                // caller under "car"; both cases use result code 0 and finish.
                if(getIntent().getIntExtra("type",0) == 1){
                    Intent intent = new Intent();
                    intent.putExtra("car2",car);
                    setResult(0, intent);
                    finish();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("car",car);
                    setResult(0, intent);
                    finish();
                }
                break;
        }
    }
}

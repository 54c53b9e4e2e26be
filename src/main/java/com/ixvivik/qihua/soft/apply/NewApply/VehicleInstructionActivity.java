/*
 * Shows the details of one car passed in the "carinfo" extra and offers an edit button. Editing
 * starts AddCarActivity for a result with request code 7758 and the current car. When it returns
 * result code 0 with a car under "car2", the screen replaces its car and redraws.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.CountedText;

import java.util.ArrayList;
import java.util.List;

public class VehicleInstructionActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private RelativeLayout rightLayout;

    private TextView titleView;
    private TextView rightText;

    private TextView departmentView;
    private TextView typeView;
    private TextView startPlaceView;
    private TextView destinationView;
    private TextView routeView;
    private TextView personCountView;
    private TextView contentView;
    private List<CarInfo> carList = new ArrayList<>();
    /**
     * Replaced in onCreate by the extra, which is null if none was passed, and later by an edited
     * car. The edit button therefore sends the car last assigned here.
     */
    private CarInfo carInfo = new CarInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.instruction_vehicle);

        initViews();
        carInfo =(CarInfo) getIntent().getSerializableExtra("carinfo");
        // Without a car, the fields stay as the layout defines them.
        if(carInfo!=null){
            showCarInfo(carInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for this screen's edit request, with code 0 and data present, is used;
        // other results leave the shown car unchanged.
        if(requestCode==7758&&resultCode==0){
            if(data!=null) {

                carInfo = (CarInfo) data.getSerializableExtra("car2");
                showCarInfo(carInfo);
            }
        }
    }

    private void showCarInfo(CarInfo carInfo) {
        // The views hold the plate number, type name, availability, brand, model, kilometre value
        // and description in that order. The + "" turns numbers into text and null into "null".
        departmentView.setText(carInfo.carNumber+"");
        // The carType id is turned into its display text through the database, passing 1 as the
        // first argument.
        CountedText type = dbSevice.findFlowTypeName(1,carInfo.carType);
        typeView.setText(type.text+"");
        // A carState of 1 shows the dispatchable label; every other value shows the
        // not-dispatchable label.
        if(carInfo.carState ==1){
            startPlaceView.setText("可派");
        }else{
            startPlaceView.setText("不可派");
        }
        destinationView.setText(carInfo.carBrand+"");
        routeView.setText(carInfo.carModel+"");
        personCountView.setText(carInfo.kmValue+"");
        contentView.setText(carInfo.cardesc+"");
    }

    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        rightLayout = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        rightLayout.setVisibility(View.VISIBLE);
        rightText = (TextView) findViewById(R.id.tvRight);
        rightText.setText("编辑");
        rightText.setTextSize(16);
        titleView = (TextView) findViewById(R.id.title_layout_title);
        titleView.setText("车辆详情");

        backLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        departmentView =(TextView) findViewById(R.id.tv_department);
        typeView =(TextView) findViewById(R.id.tv_vehicle_type);
        startPlaceView = (TextView) findViewById(R.id.edit_place_start);
        destinationView = (TextView) findViewById(R.id.edit_bourn);
        routeView = (TextView) findViewById(R.id.edit_way_to_place);
        personCountView = (TextView) findViewById(R.id.edit_person_count);
        contentView = (TextView) findViewById(R.id.edit_content);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                Intent intent = new Intent(this, AddCarActivity.class);

                intent.putExtra("carinfo", carInfo);
                // The car goes out with "type" 1, and the edited car comes back in
                // onActivityResult under the same 7758 code.
                intent.putExtra("type",1);
                startActivityForResult(intent,7758);

                break;
        }
    }

}

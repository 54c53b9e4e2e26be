/*
 * Lists vehicles from dbSevice.getCars, filtered by the category picked in a SelectBox, and
 * returns the plate of the adapter's selected car as the "carI" extra. The SelectBox's column 1
 * opens AddCarActivity, while other columns choose a category. Category labels come from
 * loadFlowTypeNames(1), with 全部 placed in front. Tapping a row opens VehicleInstructionActivity,
 * and long-pressing deletes the car through mQihuaJni. A 200704 reply then reloads the list in the
 * background. loadGeneration ties each background load to the latest request, so an older load
 * cannot overwrite newer results.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseActivity;
import com.ixvivik.qihua.dialog.CommonAlertDialog;
import com.ixvivik.qihua.enty.CarInfo;
import com.ixvivik.qihua.enty.CountedText;
import com.ixvivik.qihua.enty.NamedValue;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseVehicle extends BaseActivity implements View.OnClickListener {
    private RelativeLayout titleLeftLayout;
    private RelativeLayout titleRightLayout;
    private TextView confirmText;
    private TextView titleText;
    private TextView limitText;
    private SelectBox selectBox;
    private Context context;
    private DragListView vehicleList;
    private ChooseCarAdapter adapter;
    private List<String> filterNames=new ArrayList<>();
    private List<String> filterLabels=new ArrayList<>();
  private List<CarInfo> cars=new ArrayList<>();
    /**
     * Increased by every load; a background load applies its result only if no other load started
     * after it.
     */
    private int loadGeneration=0;
    private List<CountedText> categories=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_vehicle_activity);
        context=this;
        initViews();
        clearFilterNames();

        loadCategories();
        selectBox.setData(filterNames, filterLabels);
        selectBox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {

            @Override
            public void onSelected(int column, int index1, int index2) {
                // Column 1 is the add entry; any other column is treated as a category choice.
                if(column == 1) {
                    //添加车辆
                    Intent intent = new Intent(context, AddCarActivity.class);
                    startActivityForResult(intent,160);
                } else {
                    // 按类别加载车辆
                    loadCarsAsync(index1,index2);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen. It rebuilds the adapter and listeners for the
        // current category and bumps loadGeneration, so a background load still running is
        // dropped.
        loadCars();
    }

    private void  loadCars(){
        loadGeneration++;
        // filterLabels puts 全部 before the categories, so subtracting one lines index2 up with
        // categories: index2 1 gives 0 for the first category, and 全部 at 0 gives -1.
        cars=dbSevice.getCars(selectBox.getSelectedIndex2()-1);
        adapter=new ChooseCarAdapter(context,cars);
        vehicleList.setAdapter(adapter);
        vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views shift ListView positions, so the header count is subtracted before
                // indexing cars.
                int p=position-vehicleList.getHeaderViewsCount();
                Intent intent=new Intent(context,VehicleInstructionActivity.class);
                intent.putExtra("carinfo",(Serializable) cars.get(p));
                startActivity(intent);

            }
        });
        vehicleList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                final int p=position-vehicleList.getHeaderViewsCount();
                CommonAlertDialog commonAlertDialog = new CommonAlertDialog();
                commonAlertDialog.show("提示", "删除吗？", "取消", "确定", new CommonAlertDialog.ResultCallback() {
                    @Override
                    public void onCallBack(boolean bl) {
                        if(bl) {
                            showLoadingDialog();
                            // The car is removed by carNumber. The list is not changed here; it is
                            // reloaded when the 200704 reply arrives.
                            mQihuaJni.RemoveCar(cars.get(p).carNumber);
                            mQihuaJni.UploadUserFlowInfoToServer();
                        }
                    }
                }, context);
                return true;
            }
        });
    }
    private void clearFilterNames() {
        this.filterNames.clear();
    }
    private void loadCategories() {

        filterLabels.clear();

        categories.clear();
        // categories is replaced by the database result, so the clear above only empties the
        // previous list.
        categories=dbSevice.loadFlowTypeNames(1);


        filterLabels.add("全部");

        for(CountedText text:categories){
            filterLabels.add(text.text);
        }

    }
    private void initViews() {

        titleLeftLayout=(RelativeLayout)findViewById(R.id.title_layout_leftRel);
        titleRightLayout=(RelativeLayout)findViewById(R.id.title_layout_rightRel);
        titleRightLayout.setVisibility(View.VISIBLE);
        confirmText=(TextView)findViewById(R.id.tvRight);
        confirmText.setText("确定");
        confirmText.setTextSize(16);
        titleText=(TextView)findViewById(R.id.title_layout_title);
        titleText.setText("选择车辆");
        limitText=(TextView)findViewById(R.id.tv_limit);
        // The warning line is shown only when getTodayLimit returns a value, whose name is placed
        // into the message.
        NamedValue namedValue=dbSevice.getTodayLimit();
        if(namedValue!=null){
            limitText.setVisibility(View.VISIBLE);
            limitText.setText("今日停驶尾号"+namedValue.name+"及临时限行，请谨慎选择车辆");
        }else {
            limitText.setVisibility(View.GONE);
            limitText.setText("今日停驶尾号x和v及临时限行，请谨慎选择车辆");
        }

        selectBox=(SelectBox)findViewById(R.id.selctbox);

        selectBox.setSpinnerEnabled(true, false);
        selectBox.setSelectedInfo("添加", null);
        selectBox.setArrowVisible(false, true);
        vehicleList=(DragListView)findViewById(R.id.list_choose_vehicle);
        titleLeftLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        // Pull-to-refresh and load-more are both turned off, so the list changes only through the
        // loads in this class.
        vehicleList.setRefreshableAndLoadMoreable(false,false);
    }

    private void loadCarsAsync(int p,final int index){
        // The pre-increment makes generation equal the new loadGeneration, and any later load
        // raises it again. Example: loads 3 and 4 start and load 3 finishes last; it returns early
        // because loadGeneration is 4.
        final int generation=++loadGeneration;
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs on a new thread; only the list and adapter updates are posted to
                // the UI thread.
                final List<CarInfo> carInfos=dbSevice.getCars(index-1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(generation!=loadGeneration){
                            return;
                        }
                        // cars is refilled in place and passed to the adapter, so the click
                        // handlers that index cars see the new rows.
                        cars.clear();
                        cars.addAll(carInfos);
                        adapter.setCars(cars);
                    }
                });
                dismissDialog();
            }
        }).start();

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.title_layout_leftRel:
                finish();
                break;
            case  R.id.title_layout_rightRel:
                if(!FastClickUtil.isFastClick()){
                    // An empty plate means no row is selected, so the screen stays open and shows
                    // a toast.
                    String licenceNum=adapter.getSelectedCarNumber();
                    if(TextUtils.isEmpty(licenceNum)){
                        showToast("请选择车牌号");
                        return;
                    }
                    Intent intent=new Intent();
                    intent.putExtra("carI",licenceNum);
                    // Result code 0 is sent; ArrangeVehicleActivity checks only requestCode and
                    // the "carI" extra.
                    setResult(0,intent);
                    finish();
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==160){
            // The list is reloaded only when AddCarActivity returned a "car" extra, using the same
            // index2 offset as loadCars.
            if(data!=null&&data.getSerializableExtra("car")!=null){

                cars=  dbSevice.getCars(selectBox.getSelectedIndex2()-1);
                adapter.setCars(cars);
            }
        }
    }

    @Override
    public void HanderRecvMsg(int methodiaid, int eventid, int msgid, String notifysrc, String fromuserip, String other) {
        super.HanderRecvMsg(methodiaid, eventid, msgid, notifysrc, fromuserip, other);
        switch (methodiaid){
            case 200704:
                //刷新车辆列表
                dismissDialog();
                // Reloads the current category in the background after a delete has been applied.
                loadCarsAsync(0,selectBox.getSelectedIndex2());

                break;
            default:break;
        }
    }
}

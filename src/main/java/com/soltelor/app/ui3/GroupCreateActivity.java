/*
 * Runs one screen that either creates a group or edits the logged-in user's group, chosen by the
 * launching intent's action in onCreate. In edit mode a worker thread fetches the group detail and
 * hands it to mHandler, which fills the form through updateGroupInfo(). Picking identity, weight
 * range, city and tags is a chain of dialogs, each callback opening the next. Confirm checks the
 * fields in a fixed order and builds a string parameter map; when the logo is a local file it is
 * uploaded first, and the create or update request is sent only from the upload callback. The back
 * key and back button use checkInputIsEmpty and checkGroupInfoIsChange to decide between finishing
 * and showing the exit dialog, and image and tag results return through onActivityResult.
 */
package com.soltelor.app.ui3;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.droid4you.util.cropimage.CropBgImage;
import com.droid4you.util.cropimage.ImageUtilities;
import com.soltelor.app.R;
import com.soltelor.app.bean.Tag;
import com.soltelor.app.config.HConst;
import com.soltelor.app.config.SoltelorResponceCode;
import com.soltelor.app.control.service.group.GroupService;
import com.soltelor.app.model.data.group.GroupDetailsInfo;
import com.soltelor.app.model.data.mine.DataCities;
import com.soltelor.app.model.data.mine.PersonalDataManager;
import com.soltelor.app.model.data.weightloss.GroupCreateModel;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.model.protocol.ProtocolGroupClose;
import com.soltelor.app.model.protocol.ProtocolGroupDetailsInfo;
import com.soltelor.app.model.protocol.ProtocolGroupExit;
import com.soltelor.app.model.protocol.oss.OssDir;
import com.soltelor.app.ui.PopupButtonMenuNew;
import com.soltelor.app.ui.base.BaseActivity;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.view.DialogExit;
import com.soltelor.app.ui3.view.DialogSelectCity;
import com.soltelor.app.ui3.view.DialogSelectPopulation;
import com.soltelor.app.ui3.view.DialogSelectTag;
import com.soltelor.app.ui3.view.DialogSelectWeight;
import com.soltelor.app.utils.ApiClient;
import com.soltelor.app.utils.BitmapUtil;
import com.soltelor.app.utils.DensityUtil;
import com.soltelor.app.utils.NetUtils;
import com.soltelor.app.utils.OssFileUploadUtils;
import com.soltelor.app.utils.SystemUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 创建小组或修改小组
 */
public class GroupCreateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes that mHandler switches on. getGroupDetail sends only the two DETAIL codes; the
	 * CREATE and UPDATE failure cases restore the confirm label that matches each mode.
	 */
	public static final int GROUP_CREATE_SUCC = 1;
	public static final int GROUP_CREATE_FAIL = 2;
	public static final int GROUP_DETAIL_SUCC = 3;
	public static final int GROUP_DETAIL_FAIL = 4;
	public static final int GROUP_UPDATE_SUCC = 5;
	public static final int GROUP_UPDATE_FAIL = 6;

	/**
	 * Intent actions that onCreate compares against; any action other than CREATE_GROUP puts the
	 * screen in edit mode.
	 */
	public static final String CREATE_GROUP = "create_group";
	public static final String UPDATE_GROUP = "update_group";
	
	/**
	 * Fetched in initView and used by the scroll view's touch listener to close the soft keyboard.
	 */
	private InputMethodManager inputMethodManager;
	
    /**
     * Created once in initView and reused; onClick and onKeyDown check isShowing() so that a
     * second back press dismisses it instead of finishing.
     */
    private DialogExit dialogExit;
	
	/**
	 * Set only when confirm is pressed in create mode with no logo chosen.
	 */
	private boolean isModified = false;
	
    EditText etGroupName ;
    EditText etGroupDeclare ;
    EditText etGroupInfo; 
    EditText etGroupRule ;
    EditText etGroupMethod;

    ImageView ivGroupImg ;
    
    TextView tvGroupTag;
    
    Button btConfirm ;
    TextView tvTitle;
    
    ScrollView  sv_creategroup;

    /**
     * Set by the two-argument launchToUpdate. Because it is static, it is shared by every instance
     * and stays set after this activity finishes, until another launch overwrites it.
     */
    private static Handler updateGroupHandler; 
    
    /**
     * Opens the screen in create mode. The cast needed for the slide transition requires the
     * context to be an Activity; any other context throws ClassCastException.
     */
    public static void launchToCreate(Context context) {
        Intent intent = new Intent(context, GroupCreateActivity.class);
        intent.setAction(CREATE_GROUP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,
                R.drawable.aishou_left_out);
    }

    /**
     * Same as launchToCreate but in edit mode, so onCreate loads the group detail.
     */
    public static void launchToUpdate(Context context) {
        Intent intent = new Intent(context, GroupCreateActivity.class);
        intent.setAction(UPDATE_GROUP);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.drawable.aishou_right_in,
                R.drawable.aishou_left_out);
    }
    
    /**重载一下，接收保存修改的信息*/
    public static void launchToUpdate(Context context,Handler updateHandler) {
        // Unlike the other launchers this sets no transition, so no Activity cast happens here;
        // the handler is stored in the static field before startActivity.
        Intent intent = new Intent(context, GroupCreateActivity.class);
        intent.setAction(UPDATE_GROUP);
        updateGroupHandler = updateHandler;
        context.startActivity(intent);
    }
    
    /**
     * Detail of the user's group, assigned on the worker thread in getGroupDetail and read on the
     * main thread only after GROUP_DETAIL_SUCC arrives. It stays null in create mode or when
     * loading fails, and confirm and checkGroupInfoIsChange both handle that case.
     */
    GroupInfo groupInfo ;
    
    /**
     * Copies the loaded detail into the form and into the selection state that the dialogs and
     * confirm reuse. identity_type and weight_type take the ids, so the next dialog opens
     * preselected at id - 1. province_id and city_id are stored as the same map keys that
     * showCityDialog records. Tags are shown space-separated with a trailing space: tags "A" and
     * "B" give "A B ".
     */
    private void updateGroupInfo(){
    	
    	etGroupName.setText(groupInfo.name);
    	
    	// Appended to tagList so that showTagDialog opens with these tags already checked and
    	// confirm sends their ids.
    	tagList.addAll(groupInfo.tags);
    	String tags = "";
    	for (int i = 0; i < groupInfo.tags.size(); i++) {
    	    tags = tags + groupInfo.tags.get(i).name + " ";
    	}
    	tvTag.setText(tags);
    	
    	etGroupDeclare.setText(groupInfo.recruitInfo);
    	etGroupInfo.setText(groupInfo.leaderInfo);
    	
    	etGroupMethod.setText(groupInfo.method);
    	etGroupRule.setText(groupInfo.provision);
    	
    	tvIdentity.setText(""+groupInfo.identity_name);
    	identity_type = groupInfo.identity_id;
    	
    	weight_type = groupInfo.weight_range_id;
    	tvWeightRange.setText(""+ groupInfo.weight_range_name);
    	
    	// Uses the same "province city" format as showCityDialog; checkGroupInfoIsChange depends
    	// on this when it checks whether the text contains the city name.
    	tvCity.setText(groupInfo.province_name + " " + groupInfo.city_name);
    	province_index = groupInfo.province_id;
    	city_index = groupInfo.city_id;
    	
    	ImageLoader.getInstance().displayImage(groupInfo.logo, ivGroupImg);
    	
    }
    
    
	/**
	 * initView must run before the mode branch, because the branch writes to tvTitle and
	 * btConfirm. Create mode keeps the layout's own title and button text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_create);
		initView();
		
		// The detail is requested only for a logged-in user, and getGroupDetail checks login again
		// before it uses the account.
		if (getIntent().getAction().equals(CREATE_GROUP)) {
		    mbCreateGroup = true;
		}else{
		    mbCreateGroup = false;
		    
		  //  获取详细信息
		    if(soltelorApplication.getInstance().isLogin()){
		        getGroupDetail();
		    }
		    
		    tvTitle.setText("小组资料管理");
		    btConfirm.setText("保存修改");
		}
	}
	
	
	@Deprecated
	private void getGroupInfo(final int gid) {
        ProtocolGroupDetailsInfo.getGroupDetailsInfo(getApplicationContext(), gid,
                new ProtocolGroupDetailsInfo.ProtocolGroupDetailsInfoListener() {

                    @Override
                    public void onFinish(final GroupDetailsInfo detailsTemp) {
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                if (detailsTemp != null) {
                                    updateGroupInfo(detailsTemp);
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(final int errorCode, final String errorMsg) {
                        handleError(errorCode, errorMsg);
                    }
                });
    }
	
	/**
	 * Loads the detail on a new thread and reports back through mHandler. The message starts as
	 * GROUP_DETAIL_FAIL and becomes GROUP_DETAIL_SUCC only when the status is 200 and
	 * dealwithError2 finds no error, so a non-200 status is sent as a failure with a null obj.
	 * mHandler dismisses the loading dialog for every message, so the dialog shown here closes
	 * whatever the outcome.
	 */
	private void getGroupDetail(){
        if (soltelorApplication.getInstance().isLogin()) {
            final int gid = soltelorApplication.getInstance() .getAccountBean().gid;
            // A gid of 0 or less means the account has no group, so nothing is requested and no
            // loading dialog appears.
            if (gid > 0){
                
                showLoadingDialog();
                
                // 小组详情
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // obtain() takes a Message from the platform's pool rather than allocating
                        // a new one.
                        Message msg = Message.obtain();
                        msg.what = GROUP_DETAIL_FAIL;

                        try {
                            ResponseStream rs = ApiClient.getGroupDetail(GroupCreateActivity.this,gid);
                            LogUtils.d("---->group detail:" + rs.readString());
                            if (rs.getStatusCode() == 200) {
                                JSONObject root = new JSONObject(rs.readString());
                                // A non-null return is the server's error text. It is stored in
                                // obj, but the GROUP_DETAIL_FAIL case does not read it.
                                String e = ApiClient.dealwithError2(root);
                                if (e != null) {
                                    msg.obj = e;
                                } else {
                                    root = root.optJSONObject("result");
                                    // Assigned before what is switched to success, and the message
                                    // is sent only afterwards, so the handler always sees the
                                    // filled field.
                                    groupInfo = GroupInfo.getGroupInfo(root);
                                    
                                    msg.what = GROUP_DETAIL_SUCC;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception, whether network or JSON parsing, leaves what at
                            // GROUP_DETAIL_FAIL, and the message is still sent below.
                            e.printStackTrace();
                            msg.obj = "网络异常，请检查网络重试哦～";
                        }

                        mHandler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }
	
	
	@Deprecated
	private void updateGroupInfo(final GroupDetailsInfo groupInfo) {
        // 小组名称
        etGroupName.setText(groupInfo.simple.name);
        // 小组宣言
        etGroupDeclare.setText(groupInfo.info);
        // 减肥方法
        etGroupMethod.setText(groupInfo.simple.method);
        // 小组简介
        etGroupInfo.setText(groupInfo.intro);
        // 小组规定
        etGroupRule.setText(groupInfo.rule);

        // 小组属性
        tvGroupTag.setText(groupInfo.tag);
        
        // 图片
        ImageLoader.getInstance().displayImage(groupInfo.imgurl,ivGroupImg);
        
        tags = groupInfo.tag.split(",");
        for(int i = 0;i < tags.length;i++){
            LogUtils.d("tag:"+tags[i]);
        }
    }
	
	/**
	 * Photo-source popup. The activity is passed as its listener, and onClick handles the cancel,
	 * camera and album button ids.
	 */
	PopupButtonMenuNew mPopupButtonMenu = null;
	/**
	 * Binds every view and listener. It must finish before any callback or handler message touches
	 * these fields.
	 */
	private void initView() {

		mPopupButtonMenu = new PopupButtonMenuNew(GroupCreateActivity.this,
				getWindow().getDecorView(), GroupCreateActivity.this);

		findViewById(R.id.llGroupTag).setOnClickListener(this);
		
		// 组名
        etGroupName =  (EditText) findViewById(R.id.etGroupName);
        // Pressing the keyboard action on the name field starts the chain population → weight →
        // city → tags. Returning false lets the default editor action still run.
        etGroupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                showPopulationDialog();
                return false;
            }
        });
        
        // Returning false keeps normal focus and cursor handling; only the scroll is added, and it
        // is delayed.
        etGroupName.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				 scrollToPosition(arg0);
				return false;
			}
		});
        
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
       
        sv_creategroup = (ScrollView) findViewById(R.id.sv_creategroup);
        
        // 滑动超过20dp时收起软键盘
        sv_creategroup.setOnTouchListener(new View.OnTouchListener() {
			private int startY;
			@Override
			public boolean onTouch(View arg0, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:{
						startY = (int) ev.getRawY();
						break;
					}
					case MotionEvent.ACTION_MOVE:{
						int endY = (int) ev.getRawY();
						if(Math.abs(startY - endY)>DensityUtil.dip2px(GroupCreateActivity.this, 20)){
							inputMethodManager.hideSoftInputFromWindow(GroupCreateActivity.this.getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
						}
						break;
					}
					default:
						break;
				}
				return false;
			}
		});
        // 小组宣言
        etGroupDeclare =  (EditText) findViewById(R.id.etGroupDeclare);
        
        // This and the following field listeners pass the field itself rather than the touched
        // view; the two are the same object, so the effect matches the name field's listener.
        etGroupDeclare.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				 scrollToPosition(etGroupDeclare);
				return false;
			}
		});
        
        // 小组简介
        etGroupInfo=   (EditText)  findViewById(R.id.etGroupInfo); 
        
        etGroupInfo.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				 scrollToPosition(etGroupInfo);
				return false;
			}
		});
        
        // 减肥方法
        etGroupMethod =  (EditText) findViewById(R.id.etGroupMethod);
        
        etGroupMethod.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				 scrollToPosition(etGroupMethod);
				return false;
			}
		});
        
        // 小组规定
        etGroupRule =   (EditText) findViewById(R.id.etGroupRule);
        
        etGroupRule.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				 scrollToPosition(etGroupRule);
				return false;
			}
		});

        // 图像
        ivGroupImg =   (ImageView) findViewById(R.id.ivGroupImg);
        // The logo image and its edit icon both open the logo screen, with an empty Bundle.
        findViewById(R.id.iv_update_groupLogo).setOnClickListener(this);
        findViewById(R.id.ivGroupImg).setOnClickListener(this);
        
        // 退组
        findViewById(R.id.btExitGroup).setOnClickListener(this);
        // 解散
        findViewById(R.id.btCloseGroup).setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        
        btConfirm =   (Button) findViewById(R.id.btConfirm);

        btConfirm.setOnClickListener(this);
        
        tvGroupTag = (TextView) findViewById(R.id.tvGroupTag);
        
        
        findViewById(R.id.llGroupImg).setOnClickListener(this);
        
        findViewById(R.id.ivBack).setOnClickListener(this);
        
        // Each summary row opens its own dialog, but picking a value in any dialog continues the
        // chain into the dialogs after it.
        findViewById(R.id.vgIdentity).setOnClickListener(this);
        tvIdentity = (TextView) findViewById(R.id.tvIdentity);
        
        findViewById(R.id.vgWeightRange).setOnClickListener(this);
        tvWeightRange = (TextView) findViewById(R.id.tvWeightRange);
        
        findViewById(R.id.vgCity).setOnClickListener(this);
        tvCity = (TextView) findViewById(R.id.tvCity);

        findViewById(R.id.vgTag).setOnClickListener(this);
        tvTag = (TextView) findViewById(R.id.tvTag);
        
        dialogExit = new DialogExit(GroupCreateActivity.this);
	}
	
	/**
	 * getDrawingRect gives the view's bounds in its own coordinates, and
	 * offsetDescendantRectToMyCoords converts them into the scroll view's content coordinates, so
	 * rect.top is the scroll offset that places the field at the top.
	 */
	private void scrollToPosition(final View v){
		// 等软键盘弹出、布局变矮之后，把点中的输入框滚到可见区域的顶部
		refreshUi.postDelayed(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				v.getDrawingRect(rect);
				sv_creategroup.offsetDescendantRectToMyCoords(v, rect);
				sv_creategroup.smoothScrollTo(0, rect.top);
			}
		}, 300);
	}
	
	/**
	 * Summary texts for the dialog choices. Confirm and both back-exit checks test them for
	 * emptiness.
	 */
	TextView  tvIdentity,tvWeightRange,tvCity,tvTag;
	
	/**
	 * 1-based id of the chosen population; the dialog receives identity_type - 1 as its
	 * preselected position, so the default of 1 preselects position 0.
	 */
	int identity_type = 1;
	/**
	 * On a pick this stores the id and display name and then opens the weight dialog, continuing
	 * the chain.
	 */
	private void showPopulationDialog(){
	    //选择 减肥人群
        DialogSelectPopulation selectPopulation = new DialogSelectPopulation(GroupCreateActivity.this, identity_type - 1, 
                new DialogSelectPopulation.SelectPopulationInterface() {
                    @Override
                    public void recordPopulation(int identity, String name) {
                        tvIdentity.setText("" + name);
                        identity_type = identity;
                        showWeightDialog();
                    }
                });
        selectPopulation.show();
	}
	

	//选择 体重范围
	int weight_type = 1;
	private void showWeightDialog(){
	    DialogSelectWeight selectWeight = new DialogSelectWeight(GroupCreateActivity.this, weight_type -1, new DialogSelectWeight.SelectWeightInterface() {

            @Override
            public void recordWeightRange(int weightRange, String name) {
                weight_type = weightRange;
                tvWeightRange.setText("" + name);
                showCityDialog();
            }
        });
        selectWeight.show();
	}
	
	/**
	 * These hold SparseArray keys from the city data, not list positions. They are passed back to
	 * DialogSelectCity as its initial selection and sent as "province" and "city".
	 */
	int province_index = 0;
	int city_index = 0; 
	
	private void showCityDialog(){
	    //选择 城市
        DialogSelectCity selectCity = new DialogSelectCity(GroupCreateActivity.this, province_index, city_index, new DialogSelectCity.SelectCityInterface() {

            @Override
            public void recordCity(int province, String sProvince, int city, String sCity) {
                tvCity.setText(sProvince + " " + sCity);
                
                PersonalDataManager pDM = PersonalDataManager.getInstance(GroupCreateActivity.this);
                DataCities citiesData = pDM.getDataCities();
                
                // The dialog reports positions, which keyAt turns into keys. If the province keys
                // were {11, 12, 13}, position 2 would store 13, and then that province's city
                // array maps the city position the same way.
                province_index = citiesData.mProvinceMap.keyAt(province);
                SparseArray<String> cities = citiesData.mProvinceMap.get(province_index).mCitiesArray;
                city_index = cities.keyAt(city);
                
                LogUtils.d("province_index:" + province_index + " city_index:" + city_index);
                
                showTagDialog();
            }
        });
        selectCity.show();
	}
	
	/**
	 * Passes the current tagList so that chosen tags start checked. On confirm, tagList is
	 * replaced by the returned list and the display is rebuilt space-separated.
	 */
	private void showTagDialog(){
	    //选择 小组标签，打开时勾上已选的标签
	    DialogSelectTag selectTag = new DialogSelectTag(GroupCreateActivity.this, tagList, new DialogSelectTag.SelectTagInterface() {

            @Override
            public void recordTag(ArrayList<Tag> arrayList) {
                tagList.clear();
                tagList.addAll(arrayList);
                String tags = "";
                for (int i = 0; i < tagList.size(); i++) {
                    tags = tags + tagList.get(i).name + " ";
                }
                tvTag.setText(tags);
            }
        });
        selectTag.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    
		    // When anything is entered: in create mode the exit dialog is shown; in edit mode it
		    // is shown only if checkGroupInfoIsChange finds a difference, otherwise the screen
		    // finishes. When nothing is entered: an open dialog is dismissed, otherwise the screen
		    // finishes.
		    case R.id.ivBack:{
		        LogUtils.d("--->ivBack");
		        if(checkInputIsEmpty(mbCreateGroup)){
		            LogUtils.d("--->checkInputIsEmpty");
		            if(mbCreateGroup){
		                LogUtils.d("--->mbCreateGroup");
		                dialogExit.show();
		            }else{
		                if(checkGroupInfoIsChange()){
		                    LogUtils.d("--->groupUpdate");
		                    dialogExit.show();
		                }else{
		                    LogUtils.d("--->finish 1 ");
		                    GroupCreateActivity.this.finish();
		                }
		            }
		        }else{
		            if (dialogExit.isShowing()){
		                LogUtils.d("--->dismiss");
		                dialogExit.dismiss();
		            }else{
		                LogUtils.d("--->finish 2 ");
		                GroupCreateActivity.this.finish();
		            }
		        }
		        
		        break;
		    }
		    
			case R.id.ivGroupImg: {

				LogUtils.d("click ");
				// The keyboard is hidden 300 ms after the logo screen is launched.
				refreshUi.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        GroupCreateActivity.this.hideSoftKeyBoard();
                    }
                }, 300);
				
				 GroupUpdateLogoActivity.launchForResult(GroupCreateActivity.this, new Bundle());
				
				break;
			}
		    case R.id.iv_update_groupLogo: {
		      
		         GroupUpdateLogoActivity.launchForResult(GroupCreateActivity.this, new Bundle());
		        
		        break;
		    }
			case R.id.vgIdentity:
                showPopulationDialog();
                break;
			case R.id.vgWeightRange:
                showWeightDialog();
                break;
			case R.id.vgCity:
		        showCityDialog();
		        break;
			case R.id.vgTag:
			    showTagDialog();
		        break;
			case R.id.llGroupTag:{
				GroupTagCreateActivity.lauchSelfForResult(GroupCreateActivity.this);
				break;
			}
			case R.id.btConfirm:{
				
			    // Create mode needs a newly chosen logo. Edit mode falls back to the loaded logo
			    // URL when none was chosen, so the update still carries the current logo.
			    if(mbCreateGroup){
			        if(TextUtils.isEmpty(mGroupImgPath)){
	                    isModified = true;
	                    showToast("请添加小组头像");
	                    LogUtils.d("------>创建");
	                    break;
	                }
			    }else{
			        if(groupInfo!=null && groupInfo.logo != null ){
			            if(TextUtils.isEmpty(mGroupImgPath)) {
			                mGroupImgPath = groupInfo.logo;
			                LogUtils.d("----->img："+mGroupImgPath  + "  :" + groupInfo.logo);
			            }
			        }
			    }
			    
				// Checks run in order: name, identity, weight, city, declaration, leader intro,
				// method, rules. The first empty one shows its toast and breaks, and nothing is
				// sent. Tags are never required.
				String groupName = etGroupName.getEditableText().toString();
				if (TextUtils.isEmpty(groupName)) {
					showToast("请输入小组名称");
					break;
				}
				
				String identity = tvIdentity.getText().toString();
				if(TextUtils.isEmpty(identity)){
				    showToast("请选择人群");
				    break;
				}
				
				String weightRange = tvWeightRange.getText().toString();
				if(TextUtils.isEmpty(weightRange)){
				    showToast("请选择体重范围");
                    break;
				}
				
				String city = tvCity.getText().toString();
				if(TextUtils.isEmpty(city)){
				    showToast("请选择城市");
				    break;
				}
				
				String groupDeclare = etGroupDeclare.getEditableText().toString();
                if (TextUtils.isEmpty(groupDeclare)) {
                	showToast("请输入招募宣言");
                	break;
                }
			    
			    // This local String shadows the groupInfo field, so for the rest of this case
			    // groupInfo is the leader intro text, not the loaded detail.
			    String groupInfo = etGroupInfo.getEditableText().toString();
                if (TextUtils.isEmpty(groupInfo)) {
                	showToast("请输入组长介绍");
                	break;
                }

				String groupMethod = etGroupMethod.getEditableText().toString();
                if (TextUtils.isEmpty(groupMethod)) {
                	showToast("请输入减肥方法");
                	break;
                }
                
                String groupRule = etGroupRule.getEditableText().toString();
                if (TextUtils.isEmpty(groupRule)) {
                	showToast("请输入小组规定");
                	break;
                }
                
                GroupCreateModel model = new GroupCreateModel();
                model.mName = groupName;
                model.mOath = groupDeclare;
                model.mMethod = groupMethod;
                model.mIntro = groupInfo;
                model.mGroupRules = groupRule;
                
                model.mGroupImg = mGroupImgPath;
                
				// This reads the String[] field, because the local tags declared below is not yet
				// in scope at this point.
				if(tags != null){
		            String strTag="";
		            for(int i = 0;i < tags.length;i++){
		                strTag = strTag + tags[i];
		                strTag = strTag + ",";
		            }
		            model.mTag = strTag;
		        }
				
				//选择的标签，逗号分隔
                String tags = "";
                // Builds the chosen tag ids with commas only between items: ids 3 and 7 give
                // "3,7", and an empty list gives "". This local shadows the tags field from here
                // to the end of the case.
                for(int i = 0; i < tagList.size(); i++) {
                    
                    if(TextUtils.isEmpty(tags)) {
                        tags += tagList.get(i).id;
                    }else {
                        tags = tags + "," + tagList.get(i).id;
                    }
                }
                
                // mbCreateGroup decides which request is made; both receive identical arguments.
                if(mbCreateGroup){
                    CreateGroup(mGroupImgPath, groupName, identity_type, weight_type, 
                            province_index, city_index,tags, groupDeclare, groupInfo, groupMethod, groupRule);
                }else{
                    updateGroup(mGroupImgPath, groupName, identity_type, weight_type, 
                            province_index, city_index,tags, groupDeclare, groupInfo, groupMethod, groupRule);
                }
                
                break;
            }
			// Exit and dissolve both use the account's gid and do nothing when the user is logged
			// out or the gid is 0 or less.
			case R.id.btExitGroup:
			    
			    //退出小组
			    if (soltelorApplication.getInstance().isLogin()) {
                    final int gid = soltelorApplication.getInstance().getAccountBean().gid;
                    if (gid > 0){
                        ExitGroup(gid);
                    }
			    }
			    break;
			case R.id.btCloseGroup:
                
                //解散小组
                if (soltelorApplication.getInstance().isLogin()) {
                    final int gid = soltelorApplication.getInstance().getAccountBean().gid;
                    if (gid > 0){
                        closeGroup(gid);
                    }
                }
                break;
				
			case R.id.cancelBtn:
				// "取消"按钮
				if (mPopupButtonMenu != null) {
					mPopupButtonMenu.ShowWidgetAsDropDown(false);
				}
				break;
			// The camera writes to the fixed default head-image path under request code 3, and the
			// album uses request code 4. onActivityResult sends both on to the crop screen.
			case R.id.custom_btn_dialog_layout_headimg_btn1_field:
				// "用户拍照"按钮
				if (mPopupButtonMenu != null) {
					mPopupButtonMenu.ShowWidgetAsDropDown(false);
				}
				mUri = Uri.fromFile(new File(HConst.HeadImg_File_DefaultPath));
				SystemUtils.doTakePhotoAction(GroupCreateActivity.this, mUri, 3);		// 调用拍照功能
				break;
			case R.id.custom_btn_dialog_layout_headimg_btn2_field:
				// "本地上传"按钮
				if (mPopupButtonMenu != null) {
					mPopupButtonMenu.ShowWidgetAsDropDown(false);
				}
				SystemUtils.lauchAlbum(GroupCreateActivity.this, 4);
				break;
			default:
				break;
		}

	}
	
	private void CreateGroup(final String logo,final String name,final int identity,final int weightRange,
	        final int province,final int city, final String tags, final String recruitInfo, final String leaderInfo,
	        final String method, final String provision) {

	    if (!NetUtils.isNetworkAvailable(this)) {
            showToast(R.string.net_error);
            return;
        }
	    
	    if (!soltelorApplication.getInstance().isLogin()) {
            ActivityLoginSelect.Launch(this);
            return;
        }
	    
        final Map<String, Object> p = new HashMap<String, Object>();
        p.put("userId", "" + soltelorApplication.getInstance().getUid());
        p.put("name", "" + name);
        p.put("identity", "" + identity);
        p.put("weightRange", "" + weightRange);
        p.put("province", "" + province);
        p.put("city", "" + city);
        p.put("recruitInfo", "" + recruitInfo);
        p.put("leaderInfo", "" + leaderInfo);
        p.put("method", "" + method);
        p.put("provision", "" + provision);
        // 标签：对话框选的标签 id，和在标签页新建的标签名（this.tags，逗号分隔）
        p.put("tags", "" + tags);
        // The names from the tag creation screen are joined with commas and sent as "tag". The key
        // is left out when that screen never returned a result.
        if (this.tags != null) {
            p.put("tag", TextUtils.join(",", this.tags));
        }
        
        if (!TextUtils.isEmpty(logo) && logo.startsWith("http://")) {
            p.put("logo", logo);
            createGroup(p);
        }else if(!TextUtils.isEmpty(logo)) {
            File file = new File(logo);
            if (!file.exists()) {
                showToast("" + getResources().getString(R.string.LogoNotExists));
                return;
            }else {
                
                GroupService.getInstance().uploadLogo2Aly(this, file.getAbsolutePath(), OssDir.GROUP_LOGO, new OssFileUploadUtils.UploadListener() {
                    
                    @Override
                    public void uploadStart() {
                        LogUtils.d("------>file upload start");
                    }
                    
                    @Override
                    public void upLoadSuccess(String upfilePath) {
                        LogUtils.d("------>file upload success:" + upfilePath);
                        p.put("logo", upfilePath);
                        // Posted to mHandler, which runs on the thread that created the activity,
                        // so createGroup and its button changes run there.
                        GroupCreateActivity.this.mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                createGroup(p);
                            }
                        });
                    }
                    
                    @Override
                    public void upLoadFailure() {
                        LogUtils.d("------>file upload failure");
                        // On upload failure only a toast is shown; no create request is sent and
                        // the confirm button is not disabled.
                        showToast("" + getResources().getString(R.string.logoUploadFailure));
                    }
                });
            }
        }
	    
	}
	
	private void createGroup(Map<String, Object> p) {
	    // onLoadingStart disables confirm. A server-error code shows the result text and
	    // re-enables the button. Otherwise the new group id from "result" is saved into the
	    // account with utype 1, "create_group_success" is broadcast, and the screen finishes. A
	    // missing "result" object does nothing further.
	    GroupService.getInstance().createGroup(this, p, new NetUtils.ILoadingListener() {
            
            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200) {
                    LogUtils.d("------>res:"+response);
                    
                    if(response != null){
                        if(response.has("code") && response.optInt("code") == SoltelorResponceCode.CODE_SERVER_ERROR.value){
                            // 有错误给提示
                            if(response.has("result") && response.optString("result")!=null){
                                // optString returns "" rather than null for a missing key, so the
                                // fallback text is used only when the response has no "result"
                                // key.
                                Toast.makeText(GroupCreateActivity.this,""+ response.optString("result"),Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(GroupCreateActivity.this,""+ "服务器内部错误",Toast.LENGTH_SHORT).show();
                            }
                            btConfirm.setEnabled(true);
                            btConfirm.setText("完成创建");
                        }else{
                            JSONObject root = response.optJSONObject("result");
                            if(root != null){
                                final UserBase user = soltelorApplication.getInstance().getAccountBean();
                                if(user != null){
                                    user.gid = root.optInt("id");
                                    user.utype = 1;
                                    soltelorApplication.getInstance().updateUser(user);
                                    final String ACTION = "create_group_success";
                                    Intent intent = new Intent(ACTION);
                                    sendBroadcast(intent);
                                }
                                // Runs whenever the result object exists, even when no account
                                // bean is available to update.
                                GroupCreateActivity.this.finish();
                            }
                        }
                    }
                    
                }
            }
            
            @Override
            public void onLoadingStart() {
                LogUtils.d("------>create start");
                showLoadingDialog();
                btConfirm.setEnabled(false);
                btConfirm.setText("正在创建，请稍候...");
            }
            
            @Override
            public void onLoadingNoNetWork() {
                
            }
            
            @Override
            public void onLoadingFinish() {
                dismissLoadingDialog();
                LogUtils.d("------>create finish");
            }
            
            @Override
            public void onLoadingFailure(int statusCode, Throwable e, JSONObject errorResponse) {
                btConfirm.setText("完成创建");
                btConfirm.setEnabled(true);
                LogUtils.d("----->erro:" + statusCode + "   " + e);
            }
        });
	}

    private void updateGroup(final String logo,final String name,final int identity,final int weightRange,
            final int province,final int city,final String tags, final String recruitInfo, final String leaderInfo,
            final String method,final String provision){
		LogUtils.d("------>update group logo :"+logo);
		// The group id comes from the application's getGid, whereas exit and dissolve read gid
		// from the account bean.
		final int groupId = soltelorApplication.getInstance().getGid();
		final Map<String, Object> p = new HashMap<String, Object>();
		p.put("userId", "" + soltelorApplication.getInstance().getUid());
		p.put("id", "" + groupId);
		p.put("name", "" + name);
		p.put("identity", "" + identity);
		p.put("weightRange", "" + weightRange);
		p.put("province", "" + province);
		p.put("city", "" + city);
		p.put("recruitInfo", "" + recruitInfo);
		p.put("leaderInfo", "" + leaderInfo);
        p.put("method", "" + method);
        p.put("provision", "" + provision);
        p.put("tags", "" + tags);
        if (this.tags != null) {
            p.put("tag", TextUtils.join(",", this.tags));
        }
		
		if (!TextUtils.isEmpty(logo) && (logo.startsWith("http://") || logo.startsWith("https://"))) {
		    LogUtils.d("--->http logo " + logo);
		    p.put("logo", logo);
		    updateGroup(p);
		}else if(!TextUtils.isEmpty(logo)){
		    LogUtils.d("--->file logo  " + logo);
		    GroupService.getInstance().uploadGroupLogo(this, logo, new NetUtils.ILoadingListener() {
                
                @Override
                public void onLoadingSuccess(int statusCode, JSONObject response) {
                    
                    if(statusCode == 200 && response != null){
                        LogUtils.d("--->uploadGroupLogo res " + response);
                        if (response.has("logo")) {
                            p.put("logo", response.optString("logo"));
                            GroupCreateActivity.this.mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    updateGroup(p);
                                }
                            });
                        }
                    }else{
                        LogUtils.d("--->服务器错误");
                        return;
                    }
                }
                
                @Override
                public void onLoadingStart() {
                    showLoadingDialog();
                    LogUtils.d("------>uploadGroupLogo start");
                }
                
                @Override
                public void onLoadingNoNetWork() {
                    
                }
                
                @Override
                public void onLoadingFinish() {
                    dismissLoadingDialog();
                    LogUtils.d("------>uploadGroupLogo finish");
                }
                
                @Override
                public void onLoadingFailure(int statusCode, Throwable e,
                        JSONObject errorResponse) {
                    LogUtils.d("----->uploadGroupLogo erro :" + statusCode + "   " + e);
                }
            });
        }
	}
	
    private void updateGroup(Map<String, Object> p){
	    // The save counts as successful only when the response code equals CODE_SUCCESS, which
	    // finishes the screen. A null body, another code or a transport failure shows the
	    // update-failure toast. A non-200 status passed to onLoadingSuccess does nothing.
	    GroupService.getInstance().updateGroup(this, p, new NetUtils.ILoadingListener() {
            
            @Override
            public void onLoadingSuccess(int statusCode, JSONObject response) {
                LogUtils.d("------>res:" + statusCode + "  " + response);
                if (statusCode == 200){
                    LogUtils.d("------>res:" + response);
                    if (response == null) {
                        showToast(""+getResources().getString(R.string.groupUpdateFailure));
                    }else {
                        if(response.optInt("code") == SoltelorResponceCode.CODE_SUCCESS.value){
                            //更新成功,返回上一个页面
                            GroupCreateActivity.this.finish();
                        }else{
                            showToast(""+getResources().getString(R.string.groupUpdateFailure));
                        }
                    }
                }
            }
            
            @Override
            public void onLoadingStart() {
                LogUtils.d("------>update start");
                showLoadingDialog();
            }
            
            @Override
            public void onLoadingNoNetWork() {
                
            }
            
            @Override
            public void onLoadingFinish() {
                dismissLoadingDialog();
                LogUtils.d("------>update finish");
            }
            
            @Override
            public void onLoadingFailure(int statusCode, Throwable e,
                    JSONObject errorResponse) {
                LogUtils.d("----->erro:" + statusCode + "   " + e);
                showToast(""+getResources().getString(R.string.groupUpdateFailure));
            }
        });
	}

    private void ExitGroup(final int gid){
        // On success this shows a toast and broadcasts "exit_group_success". The screen stays
        // open, and the account's gid is not changed here.
        ProtocolGroupExit.ActionGroupClose(GroupCreateActivity.this, gid,
                new ProtocolGroupExit.GroupExitListener() {
                    
                    @Override
                    public void onFinish() {
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast("退出成功");
                                //退出成功发消息
                                final String ACTION = "exit_group_success";
                                Intent intent = new Intent(ACTION);
                                sendBroadcast(intent);
                            }
                        });
                        
                    }
                    
                    @Override
                    public void onError(final int errorCode, final String errorMsg) {
                        // Errors are passed to handleError; the posted Runnable that follows does
                        // nothing.
                        handleError(errorCode, errorMsg);
                        refreshUi.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });
    }
    
    private void closeGroup(final int gid){
        // On success the account's gid is reset to 0 and saved first, directly in the callback;
        // then the posted part shows a toast, broadcasts "close_group_success" and finishes.
        ProtocolGroupClose.ActionGroupClose(GroupCreateActivity.this, gid,
                new ProtocolGroupClose.GroupCloseListener() {
                    
                    @Override
                    public void onFinish() {
                        UserBase u = soltelorApplication.getInstance().getAccountBean();
                        u.gid = 0;
                        soltelorApplication.getInstance().updateUser(u);
                        refreshUi.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                showToast("小组已经解散");
                                //解散成功，发消息
                                final String ACTION = "close_group_success";
                                Intent intent = new Intent(ACTION);
                                sendBroadcast(intent);
                                GroupCreateActivity.this.finish();
                            }
                        });
                    }
                    
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        handleError(errorCode, errorMsg);
                        
                    }
                });
    }

	/**
	 * Request code for the logo screen's result.
	 */
	public static final int UPDATE_GROUP_LOGO = 101;
	/**
	 * Either a local file path or an http(s) URL. Empty means no logo has been chosen, and create
	 * and update branch on its prefix.
	 */
	String mGroupImgPath;
	/**
	 * Output URI for the camera, set before the camera starts and read when request code 3
	 * returns. The album path also stores the picked URI here.
	 */
	private Uri mUri = null;
	/**
	 * Tag names from the tag creation screen, or from the older detail loader; null until one of
	 * them sets it.
	 */
	String[] tags = null;
	/**
	 * Set in onCreate from the intent action and read by confirm, the back checks and
	 * checkInputIsEmpty.
	 */
	boolean mbCreateGroup = false;
	/**
	 * With RESULT_OK, request codes are 3 for camera, 4 for album, 5 for crop and
	 * UPDATE_GROUP_LOGO for the logo screen. Separately, resultCode 100 from the tag screen is
	 * handled for any request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		LogUtils.d("resultCode:" + resultCode);

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
				// cut图片
				case 5:
					Bundle extras = data.getExtras();
					if (extras != null) {
						// 返回用户所选图片的绝对路径
						mGroupImgPath = extras.getString("data");
						LogUtils.d("mGroupImgPath:" + mGroupImgPath);
						// 显示图片
						int pxWidth = HConst.convertDipOrPx(GroupCreateActivity.this,
								getResources().getDimensionPixelSize(R.dimen.headImg_width));
						int pxHeight = HConst.convertDipOrPx(GroupCreateActivity.this,
								getResources().getDimensionPixelSize(R.dimen.headImg_height));
						// The cropped file is decoded, resized to the head-image dimensions and
						// shown; a null result leaves the previous image.
						Bitmap mPhoto = BitmapUtil.getInstance().decodeWithOOMHandling(mGroupImgPath);
						Bitmap avartar = ImageUtilities.getResizedBitmapFromBitmap(mPhoto, pxWidth, pxHeight);
						if (avartar != null) {
							ivGroupImg.setImageBitmap(avartar);
						}
					}
					break;

				// 用户拍照
				case 3:
					if (mUri != null) {
						int size = soltelorApplication.WIDTH;
						// The crop size is the smaller of 480 and the app's stored width, the same
						// for both sides. The last argument, 5, is the value the crop case above
						// handles.
						CropBgImage.lauchForResult(GroupCreateActivity.this, Math.min(480, size), Math.min(480, size), mUri.getPath(), true, 295, 83,5);
					}
					break;

				// 访问相册
				case 4:
					ContentResolver resolver = getContentResolver();
					Uri uriginalUri = data.getData();
					String path = SystemUtils.getImageRealPathFromURI(uriginalUri, resolver);
					File file = new File(path);
					if (file.exists()) {
						int size = soltelorApplication.WIDTH;
						mUri = uriginalUri;
						CropBgImage.lauchForResult(GroupCreateActivity.this, Math.min(480, size), Math.min(480, size), path, true, 295, 83,5);
					}
					break;
                case UPDATE_GROUP_LOGO:{
                    if (data != null) {
                        mGroupImgPath = data.getStringExtra("data");
                        LogUtils.d("----->path:" + mGroupImgPath);
                        if(!TextUtils.isEmpty(mGroupImgPath) && mGroupImgPath.startsWith("http://")){
                            //图片地址，存在
                            ImageLoader.getInstance().displayImage(mGroupImgPath, ivGroupImg);
                        }else{
                            Bitmap mPhoto = BitmapUtil.getInstance().decodeWithOOMHandling(mGroupImgPath);
                            if (mPhoto != null) {
                                ivGroupImg.setImageBitmap(mPhoto);
                            }
                        }
                    }
                    break;
                }
			}
		}
		
		if(resultCode == 100){
		    Bundle extras = data.getExtras();
            if (extras != null) {
                // Stores the names in the field, so later create or update requests send them as
                // "tag".
                tags = extras.getStringArray("tags");
                LogUtils.d("tags:"+tags.toString());
                updateTag(tags);
            }
		}
	}
	
	/**
	 * Joins the names with a trailing space, so ["a","b"] shows "a b ".
	 */
	private void updateTag(String[] tags){
	    String strTag="";
	    for(int i = 0;i< tags.length;i++){
	        strTag = strTag + tags[i];
	        strTag = strTag + " ";
	    }
	    tvGroupTag.setText(strTag);
	}


    /**
     * Back is consumed to show the exit dialog when input exists and the screen is in create mode,
     * or in edit mode with a change. Back while the dialog is showing dismisses it. In every other
     * case, such as edit mode where the loaded data is unchanged, default handling finishes the
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && !dialogExit.isShowing() && checkInputIsEmpty(mbCreateGroup)){
            if(mbCreateGroup){
                dialogExit.show();
                return true;
            }else{
                if(checkGroupInfoIsChange()){
                    dialogExit.show();
                    return true;
                }
            }
        }else if(keyCode == KeyEvent.KEYCODE_BACK && dialogExit.isShowing()){
            dialogExit.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    

    /**
     * Called only in edit mode, from onClick and onKeyDown, and only after checkInputIsEmpty has
     * returned true.
     */
    private boolean checkGroupInfoIsChange(){
        // A field counts as changed only when it is non-empty and differs from the loaded value,
        // so clearing a field on its own is not a change. The city is compared with contains
        // because tvCity shows "province city". While getGroupDetail has not filled groupInfo
        // (failed or still loading), any input counts as a change, as in create mode.
        return groupInfo == null || !TextUtils.isEmpty(mGroupImgPath)&&!TextUtils.equals(mGroupImgPath, groupInfo.logo) ||
                !TextUtils.isEmpty(etGroupName.getText())&&!TextUtils.equals(etGroupName.getText(), groupInfo.name) ||
                !TextUtils.isEmpty(tvIdentity.getText())&&!TextUtils.equals(tvIdentity.getText(), groupInfo.identity_name) ||
                !TextUtils.isEmpty(tvWeightRange.getText())&&!TextUtils.equals(tvWeightRange.getText(), groupInfo.weight_range_name) ||
                !TextUtils.isEmpty(tvCity.getText())&&!tvCity.getText().toString().contains(""+ groupInfo.city_name) ||
                !TextUtils.isEmpty(etGroupDeclare.getText())&&!TextUtils.equals(etGroupDeclare.getText(), groupInfo.recruitInfo) ||
                !TextUtils.isEmpty(etGroupInfo.getText())&&!TextUtils.equals(etGroupInfo.getText(), groupInfo.leaderInfo) ||
                !TextUtils.isEmpty(etGroupMethod.getText())&&!TextUtils.equals(etGroupMethod.getText(), groupInfo.method) ||
                !TextUtils.isEmpty(etGroupRule.getText())&&!TextUtils.equals(etGroupRule.getText(), groupInfo.provision);
    }
	
	private boolean checkInputIsEmpty(boolean createGroup){
	   // Returns true when any field or summary text is non-empty; in create mode a chosen logo
	   // also counts. In edit mode the loaded detail fills the form, so this is true once
	   // GROUP_DETAIL_SUCC has been handled, and checkGroupInfoIsChange then decides.
	   return  createGroup&&!TextUtils.isEmpty(mGroupImgPath) || 
	            !TextUtils.isEmpty(etGroupName.getText()) ||
                !TextUtils.isEmpty(tvIdentity.getText()) ||
                !TextUtils.isEmpty(tvWeightRange.getText()) ||
                !TextUtils.isEmpty(tvCity.getText()) ||
                !TextUtils.isEmpty(tvTag.getText()) ||
                !TextUtils.isEmpty(etGroupDeclare.getText()) ||
                !TextUtils.isEmpty(etGroupInfo.getText()) ||
                !TextUtils.isEmpty(etGroupMethod.getText()) ||
                !TextUtils.isEmpty(etGroupRule.getText());
	}
	
	
	/**
	 * Tag objects chosen in the dialog or loaded from the detail. Their ids are sent as "tags".
	 */
	ArrayList<Tag> tagList = new ArrayList<Tag>();
	
	
	/**
	 * Created during field initialisation, so it is bound to the main thread's Looper. It
	 * dismisses the loading dialog for every message before switching on what, and CreateGroup and
	 * updateGroup also post Runnables to it.
	 */
	Handler  mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        dismissLoadingDialog();
	        switch (msg.what) {
                case GROUP_CREATE_SUCC: {
                    GroupCreateActivity.this.finish();
                    break;
                }

                case GROUP_CREATE_FAIL: {
                    showToast((String) msg.obj);
                    btConfirm.setEnabled(true);
                    btConfirm.setText("完成创建");
                    break;
                }
                case GROUP_UPDATE_SUCC:
                    //更新组成功
                    if(GroupCreateActivity.updateGroupHandler!=null){
                        
                    }
                    // Finishes whether or not updateGroupHandler has been set.
                    GroupCreateActivity.this.finish();
                    break;
                case GROUP_UPDATE_FAIL:
                    showToast((String) msg.obj);
                    btConfirm.setEnabled(true);
                    btConfirm.setText("保存修改");
                    break;
                case GROUP_DETAIL_SUCC:
                    // Fills the form from the groupInfo field that the worker thread set before
                    // sending this message.
                    updateGroupInfo();
                    break;
                // Beyond the dialog dismissal above, a failed load leaves the form empty and
                // groupInfo null.
                case GROUP_DETAIL_FAIL:
                    break;
                default:
                    break;
            }

	    }
	};
	
}

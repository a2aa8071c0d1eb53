/*
 * Shows one mailbox message fetched from a REST service, together with its first reply and that
 * reply's attachments. initParams reads the message id and query type from the launching Intent,
 * and the query type decides whether the reply block is shown. setData shows a waiting indicator
 * and runs reqMailDetail on RESTUtil's executor, which enqueues a Retrofit call. The callback
 * fills `images` for the horizontal strip, then refreshUI fills the text views and parses the
 * reply's files string into the image grid and the file list. Tapping an attachment goes through
 * disposeFileShow, which opens an image viewer, a file viewer or a toast depending on the file
 * extension.
 */
package com.zenvotra.estudent.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatra.common.app.activity.FileShowActivity;
import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.ImageEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.MailBoxResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.rv.RvHelper;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ImagesStringsDetailActivity;
import com.zenvotra.estudent.R;
import com.zhy.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 校长信箱详情页面
 */
public class PrincipalMailboxDetailActivity extends BaseTitleActivity {
    private TextView mMailTitle; //邮箱标题
    private TextView mMailDate; //邮箱日期
    private TextView mMailSender; //邮箱发送者
    private TextView mMailContent; //邮箱内容
    /**
     * Shown or hidden in setData according to the reply flag.
     */
    private LinearLayout replyLayout;

    /**
     * Views for the first reply only; refreshUI fills them from getResponses().get(0).
     */
    private CircleImageView photo;
    private TextView nameTv;
    private TextView timeTv;
    private TextView contentTv;
    /**
     * rvImg and llImg show the message's own images from getImgUrl, not the reply's attachments.
     */
    private RecyclerView rvImg;
    private LinearLayout llImg;


    private String mailId; // 当前邮箱的id号
    private boolean reply; // reply==true，回复框显示，否则隐藏
    /**
     * Reads the `images` field directly, so a newly assigned list is seen after
     * notifyDataSetChanged; until a response with image URLs arrives, images is null and
     * getItemCount returns 0.
     */
    private ImageSelectedRVAdapter imgAdapter;
    private List<String> images;

    @Override
    public int centerLayoutId() {
        // The base class inflates this layout into its center area and passes its root to
        // onCenterViewCreated.
        return R.layout.activity_principal_mailbox_detail_layout;
    }

    /**
     * The left title button closes the screen.
     */
    @Override
    public void leftClick(View v) {
        finish();
    }

    /**
     * No action here; initParams hides the right button.
     */
    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mMailTitle = (TextView) findViewById(R.id.mailbox_title);
        mMailDate = (TextView) findViewById(R.id.mailbox_send_time);
        mMailSender = (TextView) findViewById(R.id.mailbox_sender);
        mMailContent = (TextView) findViewById(R.id.mailbox_content);
        replyLayout = (LinearLayout) findViewById(R.id.reply_ll);
        photo = (CircleImageView) findViewById(R.id.civ_mail_photo);
        nameTv = ( TextView ) findViewById( R.id.tv_mail_name );
        timeTv = ( TextView ) findViewById( R.id.tv_mail_time );
        contentTv = ( TextView ) findViewById( R.id.tv_mail_content );
        rvImg = ( RecyclerView ) findViewById( R.id.rv_img );
        llImg = ( LinearLayout ) findViewById( R.id.ll_img );
        mMailContent.setMovementMethod(ScrollingMovementMethod.getInstance());// 使content可以滑动
        // The message's own images are shown as a single horizontal strip.
        imgAdapter = new ImageSelectedRVAdapter();
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvImg.setLayoutManager(layout);
        rvImg.setAdapter(imgAdapter);

        img_show_gridview = (RecyclerView)rootView.findViewById(R.id.img_show_gridview);
        ll_img_upload = (LinearLayout)rootView.findViewById(R.id.ll_img_upload);
        imageSingleData = new ArrayList<>();
        imageSingleDataBf=new ArrayList<>();
        // Binds imageSingleData; refreshUI only adds items flagged "网络图片", while the "图片" case
        // handles local file paths.
        imageSingleAdapter=new CommonAdapter<ImageEntity>(this,R.layout.layout_grid_file_item,imageSingleData) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final ImageEntity imageEntity, final int position) {
                switch (imageEntity.getDataFlag()) {
                    case "图片":
                        holder.getView(R.id.adapter_selected_images).setVisibility( View.VISIBLE);
                        holder.getView(R.id.adapter_text_show ).setVisibility( View.INVISIBLE);
                        holder.getView(R.id.adapter_selected_images_delete ).setVisibility( View.INVISIBLE);
                        SimpleDraweeView iv = (SimpleDraweeView)holder.getView( R.id.adapter_selected_images );
                        String strImage= "file://"+imageEntity.getPath();
                        iv.setImageURI(strImage);
                        holder.getView(R.id.adapter_selected_images ).setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!imageEntity.getDataFlag().equals("add")){
                                    disposeFileShow(imageEntity.getPath(), position, imageSingleAdapter);
                                }
                            }
                        } );
                        break;
                    case "网络图片":
                        holder.getView(R.id.adapter_selected_images).setVisibility( View.VISIBLE);
                        holder.getView(R.id.adapter_text_show ).setVisibility( View.INVISIBLE);
                        holder.getView(R.id.adapter_selected_images_delete ).setVisibility( View.INVISIBLE);
                        SimpleDraweeView netIv = (SimpleDraweeView)holder.getView( R.id.adapter_selected_images );
                        // Network images are loaded through PicassoUtil rather than by a URI on
                        // the drawee view.
                        PicassoUtil.getPicasso(PrincipalMailboxDetailActivity.this.getContext()).loadIconUrl(imageEntity.getPath(), netIv);
                        holder.getView(R.id.adapter_selected_images ).setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!imageEntity.getDataFlag().equals("add")){
                                    disposeFileShow(imageEntity.getPath(), position, imageSingleAdapter);
                                }
                            }
                        } );
                        break;
                }
                // A click on the whole item also goes to disposeFileShow with the item's position
                // in imageSingleData; items flagged "add" open nothing.
                holder.getView( R.id.adapter_item_layout ).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!imageEntity.getDataFlag().equals("add")){
                            disposeFileShow(imageEntity.getPath(), position, imageSingleAdapter);
                        }
                    }
                } );

            }
        };
        RvHelper.initRecyclerViewG(this, img_show_gridview, imageSingleAdapter, 3);


        ll_file_upload = (LinearLayout)rootView.findViewById(R.id.ll_file_upload);
        file_show_gridview = (RecyclerView)rootView.findViewById(R.id.file_show_gridview);
        fileSingleData = new ArrayList<>();
        fileSingleDataBf=new ArrayList<>();
        // Binds fileSingleData read-only: each "其他" item shows its name from getShowInfo, and the
        // delete and add controls are hidden, with the add listener cleared.
        fileSingleAdapter=new CommonAdapter<ImageEntity>(this,R.layout.layout_grid_singlefile_item,fileSingleData) {
            @Override
            protected void convert(com.zhy.adapter.recyclerview.base.ViewHolder holder, final ImageEntity imageEntity, final int position) {
                switch (imageEntity.getDataFlag()) {
                    case "其他":
                        holder.getView(R.id.adapter_selected_images_delete ).setVisibility( View.GONE );
                        holder.getView(R.id.adapter_selected_text_lin ).setVisibility( View.VISIBLE );
                        holder.getView(R.id.adapter_text_show ).setVisibility( View.VISIBLE );
                        holder.setText(R.id.adapter_text_show,imageEntity.getShowInfo() );

                        holder.getView(R.id.adapter_selected_add ).setVisibility( View.GONE );
                        holder.setOnClickListener( R.id.adapter_selected_add,null );
                        break;
                }

                holder.getView( R.id.adapter_item_layout ).setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the position within fileSingleData, so any image index computed
                        // from it refers to that list.
                        disposeFileShow(imageEntity.getPath(), position, fileSingleAdapter);
                    }
                } );
            }
        };
        RvHelper.initRecyclerViewV(this, file_show_gridview, fileSingleAdapter);
    }


    private LinearLayout ll_img_upload;
    private RecyclerView img_show_gridview;

    /**
     * refreshUI only appends to these lists.
     */
    private List<ImageEntity> imageSingleData;
    private List<ImageEntity> imageSingleDataBf;
    private CommonAdapter<ImageEntity> imageSingleAdapter;

    private LinearLayout ll_file_upload;
    private RecyclerView file_show_gridview;
    private List<ImageEntity> fileSingleData;
    private List<ImageEntity> fileSingleDataBf;
    private CommonAdapter<ImageEntity> fileSingleAdapter;



    /**
     * [查看图片文件等]
     */
    private void disposeFileShow(String fileUrl, int position, CommonAdapter<ImageEntity> adapter){
        // The extension checks are case-sensitive: only all-lowercase or all-uppercase forms
        // match, so "a.Jpg" falls through to the unsupported toast.
        if(fileUrl.endsWith(".jpg")||fileUrl.endsWith(".JPG")||fileUrl.endsWith(".png")||fileUrl.endsWith(".PNG"))
        {
            ArrayList<String> ImagesData= new ArrayList<String>() ;
            int imageIndex = 0;
            // Collects every image path in the tapped adapter. Network images are always included;
            // other items are included only if their path has an image extension. Example: data
            // [r.pdf, a.jpg, b.png], position 2: at i=2 ImagesData already holds [a.jpg], so
            // imageIndex is 1 and the viewer opens on b.png.
            for(int i=0;i<adapter.getDatas().size();i++)
            {
                if(i==position){
                    // Taken before the current item is added, so the value equals the number of
                    // images before it.
                    imageIndex=ImagesData.size();
                }
                if(adapter.getDatas().get(i).getDataFlag().equals("网络图片")){
                    ImagesData.add(adapter.getDatas().get(i).getPath());
                }else {
                    String fileImg=adapter.getDatas().get(i).getPath();
                    if(fileImg.endsWith(".jpg")||fileImg.endsWith(".JPG")||fileImg.endsWith(".png")||fileImg.endsWith(".PNG")){
                        ImagesData.add(adapter.getDatas().get(i).getPath());
                    }
                }
            }
            Intent intent = new Intent(this, ImagesStringsDetailActivity.class);
            intent.putExtra("KEY_IMG_URL", ImagesData);
            // imageIndex is the index of the tapped item within ImagesData.
            intent.putExtra("KEY_ID", imageIndex);
            startActivity(intent);
        }
        // Document extensions open FileShowActivity with the path under the "url" key.
        if(fileUrl.endsWith(".doc")||fileUrl.endsWith(".xls")||fileUrl.endsWith(".xlsx")||fileUrl.endsWith(".XLS")
                ||fileUrl.endsWith(".DOC")||fileUrl.endsWith(".docx")||fileUrl.endsWith(".DOCX")||fileUrl.endsWith(".PDF")
                ||fileUrl.endsWith(".pdf")||fileUrl.endsWith(".PPTX")||fileUrl.endsWith(".pptx")||fileUrl.endsWith(".PPT")
                ||fileUrl.endsWith(".ppt")||fileUrl.endsWith(".TXT")||fileUrl.endsWith(".txt"))
        {
            Bundle bundleData=new Bundle();
            bundleData.putString("url", fileUrl);
            Intent intent = new Intent(this, FileShowActivity.class);
            intent.putExtras(bundleData);
            startActivity(intent);
        } else if(fileUrl.endsWith(".jpg")||fileUrl.endsWith(".JPG")||fileUrl.endsWith(".png")||fileUrl.endsWith(".PNG")) {
            // 图片已在上面处理
        } else {
            // Any other extension, for example ".zip", only shows the unsupported-format toast.
            ToastManager.getInstance(this).show("抱歉不支持该格式预览");
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        hideRight();

        // The message id arrives as a String extra and is sent as-is in the detail request.
        mailId = getIntent().getStringExtra("KEY_ID");
        // reply is true when KEY_QUERY_TYPE is absent, empty or "0"; any other value, such as "1",
        // hides the reply block.
        if ( getIntent().getStringExtra( "KEY_QUERY_TYPE" ) != null ) {
            if ( getIntent().getStringExtra( "KEY_QUERY_TYPE" ).equals( "0" )
                    || getIntent().getStringExtra( "KEY_QUERY_TYPE" ).equals( "" ) ) {
                reply = true;
            } else {
                reply = false;
            }
        } else {
            reply = true;
        }
    }

    @Override
    public void setData() {

        if (reply)
            replyLayout.setVisibility(View.VISIBLE);
        else
            replyLayout.setVisibility(View.GONE);
        // The waiting indicator is hidden at the end of refreshUI, which both Retrofit callbacks
        // reach.
        showWaiting(null);
        // The runnable only builds and enqueues the call; the result arrives in the Retrofit
        // callback.
        RESTUtil.getRest().executeTask(mMailDetailRunnable);
    }

    private Runnable mMailDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqMailDetail();
        }
    };

    //获取邮箱信息和回复信息
    private void reqMailDetail() {
        // The access token comes from the cached login response; with no cached login the method
        // returns without sending a request.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("other");
        Call<MailBoxResp> mCall = mRestService.mailboxDetails(mLoginResp.getAccessToken(), mailId);
        // Retrofit on Android delivers these callbacks on the main thread, and the view updates in
        // them rely on that.
        mCall.enqueue(new retrofit.Callback<MailBoxResp>() {
            @Override
            public void onResponse(Response<MailBoxResp> response, Retrofit retrofit) {
                MailBoxResp mailBoxResp=null;
                // On a non-success response the error body is turned into a message, and
                // refreshUI(null) then shows the no-data state.
                if ( response.isSuccess() ) {
                    mailBoxResp = response.body();
                    String img = mailBoxResp.getImgUrl();
                    if (!TextUtils.isEmpty(img))
                    {
                        llImg.setVisibility(View.VISIBLE);
                        images = new ArrayList<>();
                        // getImgUrl holds comma-separated URLs, for example "a.jpg,b.jpg" becomes
                        // two strip entries; a value without a comma becomes one entry.
                        if ( img.contains( "," ) ){
                            String[] split = img.split(",");
                            Collections.addAll( images, split);
                        }else{
                            images.add(img);
                        }
                        // images is a new list here, and the adapter picks it up because it reads
                        // the field itself.
                        imgAdapter.notifyDataSetChanged();
                    } else {
                        llImg.setVisibility(View.GONE);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Called on both the success and the error path, so the waiting indicator is
                // always hidden.
                refreshUI(mailBoxResp);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure shows the no-data state in the same way as an error response.
                refreshUI(null);
                LogUtils.i("接口失败原因："+throwable.toString());
            }
        });
    }


    /**
     * Fills the message fields and the first reply. A null argument shows the no-data state, and
     * hideWaiting runs in every case.
     */
    private void refreshUI(MailBoxResp mailBoxResp) {
        if(mailBoxResp!=null)
        {
            mMailTitle.setText(mailBoxResp.getTitle());
            mMailDate.setText(mailBoxResp.getDate());
            mMailSender.setText(mailBoxResp.getName());
            mMailContent.setText(mailBoxResp.getContent());
            // Only the first reply is shown; with no replies, the reply views keep their layout
            // content.
            if(!mailBoxResp.getResponses().isEmpty())
            {
                //回复人头像，名称，时间
                EaseUserUtils.setUserWebAvatar( getContext(),mailBoxResp.getResponses().get(0).getResponserAvatar(), photo );
                nameTv.setText(mailBoxResp.getResponses().get(0).getResponserName());
                timeTv.setText(mailBoxResp.getResponses().get(0).getResponseDate());
                contentTv.setText(mailBoxResp.getResponses().get(0).getResponse());

                // The files string uses markers: "&" separates images from documents, "*" means
                // images only, and "#" means documents only. Example: "a.jpg,b.png&x.pdf|extra"
                // gives images [a.jpg, b.png] and files [x.pdf]. The three checks are separate
                // ifs, so a string with several markers runs several blocks. A string with no
                // marker leaves both sections at their layout visibility.
                if(!mailBoxResp.getResponses().get(0).getFiles().equals(""))
                {
                    if(mailBoxResp.getResponses().get(0).getFiles().indexOf("&")!=-1)
                    {
                        ll_img_upload.setVisibility(View.VISIBLE);
                        ll_file_upload.setVisibility(View.VISIBLE);
                        String[] files=mailBoxResp.getResponses().get(0).getFiles().split("&");
                        // files[0] holds the comma-separated image URLs and files[1] the
                        // comma-separated document entries.
                        String [] imagUrl=files[0].split(",");
                        String [] fileUrl=files[1].split(",");
                        for(int i=0;i<imagUrl.length;i++){
                            imageSingleData.add(new ImageEntity(imagUrl[i],"网络图片"));
                        }
                        imageSingleAdapter.notifyDataSetChanged();
                        for(int i=0;i<fileUrl.length;i++) {
                            String itemFileStr=fileUrl[i];
                            // Keeps only the text before the first "|", so "x.pdf|extra" becomes
                            // "x.pdf"; split takes a regex, hence the escaped pipe.
                            if(itemFileStr.indexOf("|")!= -1){
                                String [] fileStr=itemFileStr.split("\\|");
                                itemFileStr=fileStr[0];
                            }
                            // The display name is the last path segment, from parseName.
                            fileSingleData.add(new ImageEntity(itemFileStr,"其他",parseName( itemFileStr)));
                        }
                        fileSingleAdapter.notifyDataSetChanged();
                    }
                    //只有图片
                    if(mailBoxResp.getResponses().get(0).getFiles().indexOf("*")!=-1)
                    {
                        ll_img_upload.setVisibility(View.VISIBLE);
                        ll_file_upload.setVisibility(View.GONE);
                        // Removes every "*" before splitting, so "a.jpg,b.jpg*" yields two image
                        // URLs.
                        String urlPath=mailBoxResp.getResponses().get(0).getFiles().replace("*","");
                        String [] imagUrl=urlPath.split(",");
                        for(int i=0;i<imagUrl.length;i++){
                            imageSingleData.add(new ImageEntity(imagUrl[i],"网络图片"));
                        }
                        imageSingleAdapter.notifyDataSetChanged();
                    }
                    // 没有图片只有文件
                    if(mailBoxResp.getResponses().get(0).getFiles().indexOf("#")!=-1)
                    {
                        ll_img_upload.setVisibility(View.GONE);
                        ll_file_upload.setVisibility(View.VISIBLE);

                        // Removes every "#" and then handles each entry as in the "&" case,
                        // cutting it at "|".
                        String urlPath=mailBoxResp.getResponses().get(0).getFiles().replace("#","");
                        String [] fileUrl=urlPath.split(",");
                        for(int i=0;i<fileUrl.length;i++) {
                            String itemFileStr=fileUrl[i];
                            if(itemFileStr.indexOf("|")!= -1){
                                String [] fileStr=itemFileStr.split("\\|");
                                itemFileStr=fileStr[0];
                            }
                            fileSingleData.add(new ImageEntity(itemFileStr,"其他",parseName( itemFileStr)));
                        }
                        fileSingleAdapter.notifyDataSetChanged();
                    }
                }
                else{
                    // An empty files string hides both attachment sections.
                    ll_img_upload.setVisibility(View.GONE);
                    ll_file_upload.setVisibility(View.GONE);
                }
            }
        }else{
            //获取数据为空(异常)
            showNoData(null);
        }
        hideWaiting();
    }

    private String parseName(String url) {
        String fileName = "";

        try {
            fileName = url.substring(url.lastIndexOf("/") + 1);//文件名
        } finally {
            if (TextUtils.isEmpty(fileName)) {
                fileName = "" + System.currentTimeMillis();
            }
        }

        return fileName;
    }

    /**
     * Shows the message's own images from `images`, read-only, with the delete button hidden.
     */
    private class ImageSelectedRVAdapter extends RecyclerView.Adapter<ImageSelectedRVAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from( getContext() ).inflate( R.layout.item_inform_img_upload, parent, false );
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each entry is one URL from the comma-split getImgUrl value.
            String path = images.get(position);
            PicassoUtil picasso = PicassoUtil.getPicasso( getContext() );
            picasso.loadPicUrl(path, holder.ivImage);
            holder.ibtnDelete.setVisibility(View.INVISIBLE);
        }


        @Override
        public int getItemCount() {
            return images != null ? images.size() : 0;
        }
        class ViewHolder extends  RecyclerView.ViewHolder {
            ImageView ivImage;
            ImageButton ibtnDelete;
            ViewHolder(View itemView) {
                super(itemView);
                ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
                ibtnDelete = (ImageButton) itemView.findViewById(R.id.ibtn_delete);
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time, so it matches the current item even
                        // after the list changes; ImageDetailActivity receives that single URL,
                        // not the whole list.
                        final int currentPosition = getAdapterPosition();
                        Intent intent = new Intent( getContext(), ImageDetailActivity.class );
                        intent.putExtra("KEY_IMG_URL", images.get(currentPosition));
                        startActivity(intent);
                    }
                });
            }
        }
    }
}

package com.fenmevia.belribex.edit;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.b.g;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.RouterActivity;
import com.fenmevia.belribex.WebActivity;
import com.fenmevia.belribex.base.BaseActivity;

/**
 * A debug screen with no state of its own: every target link is a constant inside the click
 * handler.
 */
public class TestRouterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before initView, since findViewById only finds views in the inflated
        // content. The layout must contain every id registered there, or the lookup returns null
        // and setOnClickListener throws.
        setContentView(R.layout.bo);
        initView();
    }

    @Override
    public final void initView() {
        // One listener serves all buttons. Inside it, this is the anonymous listener, so the
        // activity is reached as TestRouterActivity.this.
        final View.OnClickListener mOnClickListener = new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Each click is passed to g.ʻ with the listener and the view before the id is
                // matched, whichever button was pressed.
                g.ʻ(this, view);
                // Only ids listed below lead anywhere. Any other id falls through the switch and
                // does nothing beyond the call above.
                switch (view.getId()) {
                    case R.id.bv: { //编辑页-背景
                        // Editor links share the photo/editor path. The type parameter names the
                        // tool, and the other parameters carry that tool's category and item ids,
                        // here category 6 and item 30.
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=background&bgCategoryId=6&bgId=30");
                        break;
                    }
                    case R.id.bw: { //编辑页-背景分类
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=backgroundCategory&bgCategoryId=1");
                        break;
                    }
                    case R.id.bx: { //编辑页-边框
                        // The border colour is passed as the hex text 0xf0f1f2f3 inside the query;
                        // turning it into a colour is left to whatever handles the link.
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=borderMask&borderMaskCategoryId=1&borderMaskId=7&borderMaskColor=0xf0f1f2f3");
                        break;
                    }
                    case R.id.by: { //编辑页-边框分类
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=borderMaskCategory&borderMaskCategoryId=1");
                        break;
                    }
                    case R.id.bz: { //编辑页-滤镜
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=filter&filterCategoryId=1");
                        break;
                    }
                    case R.id.c0: { //编辑页-光效
                        // The haloUrl value is a full http address placed inside this link's
                        // query, so it carries its own "://" and slashes after the '=' sign.
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=halo&haloCategoryId=123&haloId=456&haloUrl=http://images.example/cms/stickerstore/detail/395e6fbcbd7663ba480f85b8b4eb58e1/5.png&haloBlendMode=9");
                        break;
                    }
                    case R.id.c1: { //编辑页-光效分类
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=haloCategory&haloCategoryId=1");
                        break;
                    }
                    case R.id.c2: { //编辑页-画笔
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=brush&brushCategoryId=1&brushId=1");
                        break;
                    }
                    case R.id.c3: { //编辑页-画笔分类
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=brushCategory&brushCategoryId=1");
                        break;
                    }
                    case R.id.c4: { //编辑页-贴纸
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=sticker&stickerCategoryId=123&stickerId=456&stickerUrl=http://images.example/cms/stickerstore/detail/395e6fbcbd7663ba480f85b8b4eb58e1/5.png&stickerBlendMode=9");
                        break;
                    }
                    case R.id.c5: { //编辑页-贴纸分类
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=stickerCategory&stickerCategoryId=171");
                        break;
                    }
                    case R.id.c6: { //编辑页-模板应用
                        // Template links carry only the address of a zip archive instead of
                        // category or item ids.
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=template&templateUrl=http://cdn.example/belribex/2/sticker/zip/201906252056399800214310959.zip");
                        break;
                    }
                    case R.id.c7: { //编辑页-艺术字
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=styleText&styleTextCategoryId=1&styleTextId=46");
                        break;
                    }
                    case R.id.c8: { //编辑页-艺术字分类
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://photo/editor?type=styleTextCategory&styleTextCategoryId=1");
                        break;
                    }
                    case R.id.cm: {  //说明Html5
                        // These three cases bypass the router and open the page directly through
                        // WebActivity.start with a plain http address.
                        WebActivity.start(TestRouterActivity.this, "http://192.168.4.240:8081/#/introduce");
                        break;
                    }
                    case R.id.cn: { //订阅VIPHtml5
                        WebActivity.start(TestRouterActivity.this, "http://192.168.4.240:8081/#/vip");
                        break;
                    }
                    case R.id.co: { //Html5滤镜详情
                        WebActivity.start(TestRouterActivity.this, "http://192.168.4.240:8081/#/filterStore");
                        break;
                    }
                    case R.id.cp: { //单品购买
                        // Single-item purchase links pass the item's name, preview image and both
                        // prices as text, for example price 12.00 against originPrice 14.00.
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://pay/bundle?id=123&preview=http://images.example/cms/stickerstore/detail/395e6fbcbd7663ba480f85b8b4eb58e1/5.png&name=测试单品购买&price=12.00&originPrice=14.00");
                        break;
                    }
                    case R.id.cq: { //订阅VIP

                        // The value 2 matches the productId of the second entry in the list below,
                        // the three-month plan.
                        String productId = "2";
                        // JSON array of three plans. Each plan has productId, title, price,
                        // originalPrice, months, days, an iapId and isDefault, and isDefault is
                        // false in all three.
                        String proEdition = "[\n" +
                                "    {\n" +
                                "        \"productId\": 1,\n" +
                                "        \"title\": \"1个月Wecut会员\",\n" +
                                "        \"price\": 12,\n" +
                                "        \"originalPrice\": 12,\n" +
                                "        \"months\": 2,\n" +
                                "        \"days\": 30,\n" +
                                "        \"iapId\": \"com.belribex.vip_monthly_set\",\n" +
                                "        \"isDefault\": false\n" +
                                "    },\n" +
                                "    {\n" +
                                "        \"productId\": 2,\n" +
                                "        \"title\": \"3个月Wecut会员\",\n" +
                                "        \"price\": 30,\n" +
                                "        \"originalPrice\": 36,\n" +
                                "        \"months\": 3,\n" +
                                "        \"days\": 90,\n" +
                                "        \"iapId\": \"com.belribex.vip_quarterly_set\",\n" +
                                "        \"isDefault\": false\n" +
                                "    },\n" +
                                "    {\n" +
                                "        \"productId\": 4,\n" +
                                "        \"title\": \"12个月Wecut会员\",\n" +
                                "        \"price\": 98,\n" +
                                "        \"originalPrice\": 144,\n" +
                                "        \"months\": 4,\n" +
                                "        \"days\": 360,\n" +
                                "        \"iapId\": \"com.belribex.vip_annual_set\",\n" +
                                "        \"isDefault\": false\n" +
                                "    }\n" +
                                "]";
                        // The JSON text, with its newlines, quotes and spaces, is appended to the
                        // link as written. It is followed by the selected id under the key
                        // productionId.
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://pay/vip?proEdition=" + proEdition + "&productionId=" + productId);
                        break;
                    }
                    case R.id.cr: { //滤镜管理
                        // Filter manager and sticker shop links need no parameters. The filter
                        // shop link only takes a filterCategoryId.
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://filter/filterManager");
                        break;
                    }
                    case R.id.cs: { //滤镜商店
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://filter/shop?filterCategoryId=1");
                        break;
                    }
                    case R.id.ct: { //贴纸商店, 全部
                        RouterActivity.launchWithDefaultAdType(TestRouterActivity.this, "belribex://sticker/shop");
                        break;
                    }
                }
            }
        };
        // Every id handled by a case in the switch is registered once below: 22 ids in all. A new
        // button needs both a case and a line here.
        findViewById(R.id.cm).setOnClickListener(mOnClickListener);
        findViewById(R.id.cn).setOnClickListener(mOnClickListener);
        findViewById(R.id.co).setOnClickListener(mOnClickListener);

        findViewById(R.id.c4).setOnClickListener(mOnClickListener);
        findViewById(R.id.c5).setOnClickListener(mOnClickListener);
        findViewById(R.id.c0).setOnClickListener(mOnClickListener);
        findViewById(R.id.c1).setOnClickListener(mOnClickListener);

        findViewById(R.id.bv).setOnClickListener(mOnClickListener);
        findViewById(R.id.bw).setOnClickListener(mOnClickListener);
        findViewById(R.id.bx).setOnClickListener(mOnClickListener);
        findViewById(R.id.by).setOnClickListener(mOnClickListener);
        findViewById(R.id.c7).setOnClickListener(mOnClickListener);
        findViewById(R.id.c8).setOnClickListener(mOnClickListener);
        findViewById(R.id.c2).setOnClickListener(mOnClickListener);
        findViewById(R.id.c3).setOnClickListener(mOnClickListener);
        findViewById(R.id.bz).setOnClickListener(mOnClickListener);
        findViewById(R.id.c6).setOnClickListener(mOnClickListener);


        findViewById(R.id.cs).setOnClickListener(mOnClickListener);
        findViewById(R.id.cr).setOnClickListener(mOnClickListener);
        findViewById(R.id.ct).setOnClickListener(mOnClickListener);
        findViewById(R.id.cp).setOnClickListener(mOnClickListener);
        findViewById(R.id.cq).setOnClickListener(mOnClickListener);
    }

    /**
     * Does nothing: the screen loads no data, since every link is fixed in the click handler.
     */
    @Override
    public final void initData() {

    }
}

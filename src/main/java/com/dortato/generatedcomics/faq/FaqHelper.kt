/*
 * Holds the fixed FAQ content as three lists, one per tab, and maps a tab index to its list.
 * FaqPagerAdapter reads tabs for the page count and titles, then calls getFaqs for each page's
 * entries.
 */
package com.dortato.generatedcomics.faq

/**
 * 常见问题条目
 */

object FaqHelper {

    /**
     * Order must match getFaqs: index 0 is after-sales, 1 payment, 2 account; a new tab here also
     * needs a new branch there.
     */
    val tabs = listOf("售后问题", "付费问题", "账户问题")

    /**
     * Linked entries pass FaqLink pairs whose first value repeats a bracketed title found in the
     * answer text, as in the refund entry.
     */
    private val afterSales = listOf(
        FaqItem("开通会员自动续费服务后如何关闭？",
            "您可参考以下方法操作：\n华为订阅：打开手机【设置】-【华为账号】-【付款与账单】-【自动续费/免密支付】，选择您要解约的项目，关闭自动续费服务。\n支付宝订阅：打开支付宝-【我的】-【设置】-【支付设置】-【免密支付/自动扣款】，选择您要解约的项目，关闭自动续费服务。\n关闭自动续费服务后不会再次扣费，如有任何问题，请联系人工客服处理。"),
        FaqItem("是否可以申请退费？",
            "开通会员时“购买须知”已明确提示：虚拟产品一经购买使用后不支持退款，详情请查看《消费者权益保护法》和《退款规则须知》。",
            listOf(
                FaqLink("《消费者权益保护法》", "消费者权益保护法"),
                FaqLink("《退款规则须知》", "https://agreement.example/#/tuikuanguizexuzhi?productId=YOUR_PRODUCT_ID")
            )),
        FaqItem("取消订阅 / 退费后是否会继续扣费？",
            "不会。无论您选择何种途径关闭自动续费服务或申请退费，都将对本产品无使用需求。除非您主动再次购买本产品，否则我们不会继续扣费。"),
        FaqItem("其他疑问或需要帮助？",
            "您可以在本产品中点击【我的】-【售后中心】-【联系我们】反馈客服，核实使用情况后处理。")
    )

    private val payment = listOf(
        FaqItem("新人专享优惠是什么？",
            "为了最大限度提高您的体验感受、节约您的成本，我们会为新人提供新用户优惠（优惠金额以产品实际展示为准），您可先进行产品体验，再确定是否购买会员服务。会员在到期前若未主动取消，即开启会员自动续费服务，服务细则详见《自动续费服务协议》。",
            listOf(FaqLink("《自动续费服务协议》", "https://agreement.example/#/Xufei?productId=YOUR_PRODUCT_ID"))),
        FaqItem("为什么会自动扣费？",
            "您在开通会员服务时已阅读并同意《自动续费服务协议》，同时在支付渠道完成了自动续费授权。系统会在当前会员周期到期前，按协议自动代扣下一周期费用。若您不再需要自动续费，可关闭后避免后续产生扣费。",
            listOf(FaqLink("《自动续费服务协议》", "https://agreement.example/#/Xufei?productId=YOUR_PRODUCT_ID"))),
        FaqItem("会员价格变动说明？",
            "尊敬的会员用户，感谢您一直以来对我们的支持与关注。为了提供更优质的服务和更多的会员权益，我们会不断进行服务升级，会员价格可能根据权益进行调整；续费时将按您签约时的价格执行。")
    )

    private val account = listOf(
        FaqItem("为什么充值了还需要付费？",
            "有用户反馈付费后会员到期，可能是充值账号与登录账号不一致导致。请核对充值时使用的第三方账号（华为、荣耀、小米、微信等）与当前登录账号是否一致。如仍有疑问，可添加客服微信进一步咨询。"),
        FaqItem("收不到验证码？",
            "若手机收不到验证码，可通过以下方法尝试排查：检查手机号是否停机/欠费；是否安装拦截软件；短信是否被拦截或进入垃圾箱等。若仍无法接收，建议更换网络环境或稍后重试。"),
        FaqItem("注销账号？",
            "路径：在【我的】页面，点击【设置】，找到【账户信息】，根据提示完成账号注销。")
    )

    /**
     * Any index other than 0 or 1 falls to account, so getFaqs(5) or getFaqs(-1) returns that list
     * rather than throwing.
     */
    fun getFaqs(tab: Int): List<FaqItem> = when (tab) {
        0 -> afterSales
        1 -> payment
        else -> account
    }
}

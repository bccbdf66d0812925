/*
 * Backs a ListView of incoming and outgoing SMS rows. It binds each ISMS to a recycled row that
 * shows either the incoming or the outgoing layout, with optional checkboxes for multi-select.
 * Messages load in two background stages with RxJava: refreshWithProgress or loadMore reads a page
 * on the io scheduler, then loadSmsStatesAsync shows that page at once while a second io job
 * computes forwarding states for incoming messages and merges them back on the main thread.
 * Long-pressing a message body opens a list dialog whose entry index selects the action in
 * onInItemAction or onOutItemAction, so menu order and switch cases must change together. Shared
 * state lives in smsList, in checkedStates keyed by message id, and in oldestSms, which marks the
 * boundary of the current page request.
 */
package app.sms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrensms.base.BaseFragment;
import com.lanrensms.base.utils.AlertUtils;
import com.lanrensms.base.utils.ContactUtils;
import com.lanrensms.base.utils.PermissionUtils;
import com.syvotec.wozhuan3.App;
import com.syvotec.wozhuan3.AnalyticsUtils;
import com.syvotec.wozhuan3.AppConstants;
import com.syvotec.wozhuan3.R;
import com.syvotec.wozhuan3.db.FwdRecordDao;
import com.syvotec.wozhuan3.db.SettingsDao;
import com.syvotec.wozhuan3.domain.ISMS;
import com.syvotec.wozhuan3.domain.MessageIn;
import com.syvotec.wozhuan3.domain.MessageOut;
import com.syvotec.wozhuan3.domain.NetMessageIn;
import com.syvotec.wozhuan3.domain.NetMessageOut;
import com.syvotec.wozhuan3.domain.SimcardInfo;
import com.syvotec.wozhuan3.ui.misc.DebugFwdActivity;
import com.syvotec.wozhuan3.ui.misc.FwdSMSActivity;
import com.syvotec.wozhuan3.ui.misc.NewMessageDetailActivity;
import com.syvotec.wozhuan3.ui.rule.EditRuleActivity;
import com.syvotec.wozhuan3.utils.AppLogger;
import com.syvotec.wozhuan3.utils.AppSettings;
import com.syvotec.wozhuan3.utils.CallUtils;
import com.syvotec.wozhuan3.utils.ClipboardUtils;
import com.syvotec.wozhuan3.utils.DateFormatUtils;
import com.syvotec.wozhuan3.utils.EmailForwardUtils;
import com.syvotec.wozhuan3.utils.FwdBarkUtils;
import com.syvotec.wozhuan3.utils.FwdByNetPushUtils;
import com.syvotec.wozhuan3.utils.FwdWxUtils;
import com.syvotec.wozhuan3.utils.ForwardSender;
import com.syvotec.wozhuan3.utils.ReportUtils;
import com.syvotec.wozhuan3.utils.RuleWebhookUtils;
import com.syvotec.wozhuan3.utils.SmsQueryUtils;
import com.syvotec.wozhuan3.utils.WebhookUtils;

import app.sender.SmsDeleteThread;
import dialog.SmsListDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import loader.SmsStatusLoader;

/**
 * getItem and getItemId both return the position, and isEnabled returns false, so callers reach
 * messages through getSms, getSmsAt or getSmsList rather than through ListView item selection.
 */
public class SmsListAdapter extends BaseAdapter {

    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Raw list of ISMS entries in display order. It is null until the first load or setSmsList,
     * and getCount reports that as zero rows. It is replaced wholesale when a load has no boundary
     * message, and appended to or merged into otherwise.
     */
    private List smsList = null;
    private boolean selectable = false;
    private boolean allSelected = false;
    private List<String> inMenuItems;
    private List<String> outMenuItems;

    /**
     * Set by refreshWithProgress and loadMore and read by showProgressDialog when the load
     * subscribes, so only loads that asked for it show the dialog.
     */
    private boolean showProgress;
    /**
     * Boundary for the current page: null on refresh, the last list entry on loadMore.
     * appendSmsList and onSmsListUpdated use its nullness to choose between replacing and
     * extending smsList.
     */
    private ISMS oldestSms;

    private Activity activity;
    private Context context;

    /**
     * Non-null only while a loading dialog is up; dismissProgress and loadSmsStatesAsync dismiss
     * it and reset it to null.
     */
    private ProgressDialog progressDialog;
    private Dialog optionsDialog;
    private ListView optionList;
    private ArrayAdapter optionsAdapter;
    /**
     * The row view fields from here down are reassigned from the holder on every getView call, so
     * they point at the row bound last; showInLayout and showOutLayout act on those views.
     */
    private TextView fwdInMenuView;
    private TextView fwdOutMenuView;

    private TextView sentStateView;
    private TextView deliveryStateView;
    private TextView fwdStateView;

    private RelativeLayout checkLayout;
    private CheckBox checkBox;
    /**
     * Maps a message id to a Boolean checkbox state, and a missing id reads as unchecked in
     * getView. Entries outlive row recycling, so a state follows its message rather than its view.
     */
    private Map checkedStates = new HashMap();
    private TextView fromNameView;
    private TextView bodyInView;
    private TextView recvDateView;
    private TextView sentDateView;
    private TextView bodyOutView;
    private TextView toNameView;

    private TextView extraViewA;
    private TextView fwdButtonView;
    private ImageView iconView;
    private TextView extraViewB;
    private TextView extraViewC;
    private TextView extraViewD;
    private RelativeLayout inContainer;
    private RelativeLayout outContainer;
    private RelativeLayout itemContainer;

    /**
     * Builds the two menu label lists whose indexes are the action codes: seven incoming entries
     * handled as cases 0 to 6 in onInItemAction, and four outgoing entries handled as cases 0 to 3
     * in onOutItemAction. The fragment argument is not stored.
     */
    public SmsListAdapter(Context context, BaseFragment fragment, Activity activity) {
        this.activity = activity;
        this.context = context;
        if (inMenuItems == null) {
            inMenuItems = new ArrayList<String>();
            inMenuItems.add(context.getString(R.string.button_copy_text));
            inMenuItems.add(context.getString(R.string.button_fwd));
            // Index 2 of this list runs forwardSmsIn in onInItemAction.
            String fwdText = context.getString(2131756602);
            inMenuItems.add(fwdText);
            inMenuItems.add(context.getString(R.string.create_rule));
            inMenuItems.add(context.getString(R.string.debug_information));
            inMenuItems.add(context.getString(R.string.resend_sms));
            inMenuItems.add(context.getString(R.string.delete));
        }

        if (outMenuItems == null) {
            outMenuItems = new ArrayList<String>();
            outMenuItems.add(context.getString(R.string.button_copy_text));
            outMenuItems.add(context.getString(R.string.resend_sms));
            // Indexes 2 and 3 here select createRuleFromTo and createRuleTo in onOutItemAction.
            outMenuItems.add(context.getString(2131756602));
            outMenuItems.add(context.getString(2131756603));
        }

        // Creates the options dialog up front; showInMenu and showOutMenu build it again before
        // each use.
        initOptionsDialog();
        checkedStates.clear();
    }

    /**
     * Forwards an incoming message by hand after two checks. First it asks ForwardSender whether
     * any rule matches. If one matches, it asks FwdRecordDao whether the message was forwarded
     * already, and only then calls forwardSms.
     */
    private void forwardSmsIn(final MessageIn msg) {
        ForwardSender.prepareForForward(msg);
        boolean hasRule = ForwardSender.hasMatchedRule(context, msg, true);
        if (hasRule) {
            FwdRecordDao fwdRecordDao = FwdRecordDao.getInstance(context);
            // A message that already has a forward record needs confirmation first. On button 0
            // its record is removed and then forwardSms runs.
            boolean isForwarded = fwdRecordDao.isForwarded(msg);
            if (isForwarded) {
                AlertUtils.showAlert(activity,
                        R.string.title_alert,
                        R.string.ask_fwd_sms_dup,
                        new AlertUtils.AlertCallback() {
                            @Override
                            public void onClick(int btnIndex) {
                                if (btnIndex == 0) {
                                    FwdRecordDao.getInstance(context).removeRecord(msg);
                                    forwardSms(msg);
                                }
                            }
                        });
            } else {
                forwardSms(msg);
            }

        } else {
            // With no matching rule the alert only informs; its callback ignores every button.
            AlertUtils.showAlert(activity, R.string.title_alert,
                    R.string.ask_no_rule_matched,
                    new AlertUtils.AlertCallback() {
                        @Override
                        public void onClick(int btnIndex) {
                        }
                    });
        }
    }

    /**
     * Hands the message to ForwardSender together with the App instance taken from the activity,
     * then shows the forwarding toast.
     */
    private void forwardSms(MessageIn smsIn) {
        ForwardSender.forward((App) activity.getApplication(), context,
                smsIn);
        Toast.makeText(activity, R.string.sms_banner_fwding,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Hides every optional state and extra view of a recycled row and empties its two dynamic
     * containers, so nothing from the message previously bound to this view stays visible.
     * SmsStatusLoader then fills in the views for this message. Each view is null-checked because
     * findViewById yields null when the layout lacks that id.
     */
    private void resetItemViews(SmsItemViewHolder holder, final MessageIn in) {
        if (holder.fwdButtonView != null) {
            holder.fwdButtonView.setVisibility(View.GONE);
        }
        if (holder.extraViewA != null) {
            holder.extraViewA.setVisibility(View.GONE);
        }
        if (holder.fwdInMenuView != null) {
            holder.fwdInMenuView.setVisibility(View.GONE);
        }
        if (holder.fwdOutMenuView != null) {
            holder.fwdOutMenuView.setVisibility(View.GONE);
        }

        if (holder.extraViewB != null) {
            holder.extraViewB.setVisibility(View.GONE);
        }
        if (holder.extraViewE != null) {
            holder.extraViewE.setVisibility(View.GONE);
        }
        if (holder.fwdStateView != null) {
            holder.fwdStateView.setVisibility(View.GONE);
        }
        if (holder.sentStateView != null) {
            holder.sentStateView.setVisibility(View.GONE);
        }
        if (holder.deliveryStateView != null) {
            holder.deliveryStateView.setVisibility(View.GONE);
        }
        if (holder.extraViewC != null) {
            holder.extraViewC.setVisibility(View.GONE);
        }
        if (holder.extraViewD != null) {
            holder.extraViewD.setVisibility(View.GONE);
        }
        if (holder.extraContainer != null) {
            holder.extraContainer.removeAllViews();
        }
        if (holder.itemContainer != null) {
            holder.itemContainer.removeAllViews();
        }
        if (holder.iconView != null) {
            holder.iconView.setVisibility(View.GONE);
        }

        // Runs after the reset, so the loader starts from a blank row.
        SmsStatusLoader smsStatusLoader = new SmsStatusLoader(context, holder, in);
        smsStatusLoader.load();
    }

    /**
     * Second-stage merge, reached through onSmsArrayLoaded once forwarding states are ready. An
     * exception only logs and shows a toast. With a null originSMS the list is replaced by
     * ismsesIn. Otherwise entries equal to incoming ones are removed and the incoming ones
     * appended: [a,b,c] receiving [c2,d], with c2 equal to c, becomes [a,b,c2,d].
     * notifyDataSetChanged runs in every branch.
     */
    public void onSmsListUpdated(ISMS originSMS, List ismsesIn, Exception e) {
        if (e != null) {
            Log.e("WoZhuan2", e.getMessage(), e);
            Toast.makeText(context, context.getString(R.string.sms_loading_failed), Toast.LENGTH_LONG).show();
        } else {
            if (originSMS == null) {
                smsList = ismsesIn;
            } else {
                if (ismsesIn == null) {
                    // nothing to merge
                } else if (ismsesIn.size() > 0) {
                    smsList.removeAll(ismsesIn);
                    smsList.addAll(ismsesIn);
                } else {
                    AppLogger.debug(context, "no new smsin to display.");
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Builds the dialog again, fills it with the incoming labels and binds clicks to
     * onInItemAction using the row position captured when the menu opened. The dialog closes after
     * the action runs. If the entry at that position is null, the dialog shows empty.
     */
    private void showInMenu(final int position) {
        initOptionsDialog();
        optionsAdapter.clear();

        final ISMS sms = (ISMS) smsList.get(position);
        if (sms != null) {
            for (String s : inMenuItems) {
                optionsAdapter.add(s);
            }
        }
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int listPosition, long id) {
                onInItemAction(position, listPosition);
                optionsDialog.dismiss();
            }
        });
        optionsDialog.show();
    }

    /**
     * Same flow as showInMenu, but with the outgoing labels and onOutItemAction.
     */
    private void showOutMenu(final int position) {
        initOptionsDialog();
        optionsAdapter.clear();
        final ISMS sms = (ISMS) smsList.get(position);
        if (sms != null) {
            for (String s : outMenuItems) {
                optionsAdapter.add(s);
            }
        }
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int listPosition, long id) {
                onOutItemAction(position, listPosition);
                optionsDialog.dismiss();
            }
        });
        optionsDialog.show();
    }

    /**
     * Opens the forward debug screen for this message, passing only its message id under
     * debugMsgId.
     */
    private void openDebug(ISMS isms) {
        Intent i = new Intent(context, DebugFwdActivity.class);
        i.putExtra("debugMsgId", isms.getMessageId());
        context.startActivity(i);
    }

    /**
     * Passes the message as the smsIn extra. Any exception from startActivity is swallowed, so a
     * failed launch leaves the list as it was.
     */
    private void openDetail(int position) {
        Intent i = new Intent(context, NewMessageDetailActivity.class);
        ISMS ismsIn = getSmsAt(position);
        i.putExtra("smsIn", ismsIn);
        try {
            context.startActivity(i);
        } catch (Exception e) {
        }
    }

    /**
     * Installs a long-press popup on the sender view with copy-number and create-contact entries.
     * The number and hasName are captured per bind, so the popup acts on the message bound last to
     * this view.
     */
    private void setupContactMenu(final TextView viewFrom, final String number, boolean hasName) {
        // setup popup menu for "fromNameView"
        viewFrom.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopupMenu popup = new PopupMenu(view.getContext(), viewFrom);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.contact, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.menuContactCopy) {
                            ClipboardUtils.copyText(context, number);
                            Toast.makeText(context, context.getString(R.string.copied_contact_info) + ":"
                                    + number, Toast.LENGTH_SHORT).show();
                        }
                        if (menuItem.getItemId() == R.id.menuCreateContact) {

                            // Opens the contacts show-or-create screen for a tel: URI.
                            // EXTRA_FORCE_CREATE asks for creation directly, and NEW_TASK lets the
                            // start work from a non-activity context.
                            Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + number));
                            intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            view.getContext().startActivity(intent);
                        }

                        return true;
                    }
                });
                // A number that already resolved to a contact name loses the create entry, leaving
                // only copy.
                if (hasName) {
                    popup.getMenu().removeItem(R.id.menuCreateContact);
                }
                popup.show();
                return true;
            }
        });
    }

    /**
     * The toast appears only when ForwardSender reports that the copy succeeded.
     */
    private void copySms(ISMS isms) {
        boolean ok = ForwardSender.copyToClipboard(context, isms);
        if (ok) {
            Toast.makeText(context, R.string.sms_copied, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * After confirmation on button 0, opens EditRuleActivity prefilled with the sender and the
     * default rule type. Context is checked again because the callback runs later than this call.
     */
    private void createRuleFrom(final String from) {
        AlertUtils.showConfirm(activity, null, context.getString(R.string.ask_to_create_rule_with_from),
                new AlertUtils.AlertCallback() {
                    @Override
                    public void onClick(int btnIndex) {
                        if (btnIndex == 0 && context != null) {
                            Intent intent = new Intent(context, EditRuleActivity.class);
                            intent.putExtra("ruleType", AppConstants.DEFAULT_RULE_TYPE);
                            intent.putExtra("ruleFrom", from);
                            context.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Like createRuleFrom, but prefills both the sender and the recipient.
     */
    private void createRuleFromTo(final String from, final String to) {
        AlertUtils.showConfirm(activity, null, context.getString(R.string.ask_to_create_rule_with_from_to),
                new AlertUtils.AlertCallback() {
                    @Override
                    public void onClick(int btnIndex) {
                        if (btnIndex == 0 && context != null) {
                            Intent intent = new Intent(context, EditRuleActivity.class);
                            intent.putExtra("ruleType", AppConstants.DEFAULT_RULE_TYPE);
                            intent.putExtra("ruleFrom", from);
                            intent.putExtra("ruleTo", to);
                            context.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Prefills only the recipient and passes rule type 3 instead of
     * AppConstants.DEFAULT_RULE_TYPE.
     */
    private void createRuleTo(final String to) {
        AlertUtils.showConfirm(activity, null, context.getString(R.string.ask_to_create_rule_with_to),
                new AlertUtils.AlertCallback() {
                    @Override
                    public void onClick(int btnIndex) {
                        if (btnIndex == 0 && context != null) {
                            Intent intent = new Intent(context, EditRuleActivity.class);
                            intent.putExtra("ruleType", 3);
                            intent.putExtra("ruleTo", to);
                            context.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Asks first; on button 0 it starts an SmsDeleteThread for the message. The list itself is not
     * changed here.
     */
    private void resendSms(final ISMS sms) {
        AlertUtils.showAlert(activity, R.string.title_alert,
                R.string.ask_resend_delete_sms,
                new AlertUtils.AlertCallback() {
                    @Override
                    public void onClick(int btnIndex) {
                        if (btnIndex == 0) {
                            new SmsDeleteThread(sms, context).start();
                        }
                    }
                });
    }

    /**
     * Only the exact string "true" stored under NOTIFY_FWDSMS_STATE enables state loading; null,
     * "TRUE" or any other value yields false.
     */
    private boolean isNotifyFwdState() {
        SettingsDao settingsDao = SettingsDao.getInstance(context);
        String theStrSet = settingsDao
                .load(context, "NOTIFY_FWDSMS_STATE");
        return theStrSet != null && theStrSet.equals("true");
    }

    /**
     * Runs on the io scheduler. Without READ_SMS it returns an empty array instead of querying.
     * Otherwise it asks SmsQueryUtils for messages before oldestSMS, which is null on refresh, and
     * turns the list into an array. A null or empty result also becomes an empty array, so callers
     * only need a length check.
     */
    private ISMS[] loadMoreSmsTask(ISMS oldestSMS) {
        if (!PermissionUtils.hasPermissions(context, new String[]{
                Manifest.permission.READ_SMS})) {
            AppLogger.debug(context, "permission not granted yet, load more sms task aborted");
            return new ISMS[0];
        }
        if (oldestSMS != null) {
            AppLogger.debug(context, "oldestSMS " + oldestSMS.getBody() + "," + oldestSMS.getOccurTime());
        }
        AppLogger.debug(context, "start loading more sms...");
        List<ISMS> ismsList =
                SmsQueryUtils.loadSmsBefore(context, oldestSMS);
        if (ismsList != null && ismsList.size() > 0) {
            ISMS[] theSMSes = new ISMS[ismsList.size()];
            ismsList.toArray(theSMSes);
            AppLogger.debug(context, "end load more sms ");
            return theSMSes;
        } else {
            return new ISMS[0];
        }
    }

    /**
     * Runs on the io scheduler and returns null for a null or empty input. Otherwise each
     * MessageIn gets the map from buildForwardStates set on the same object, while other ISMS
     * types pass through unchanged. The returned array keeps the input order and holds the same
     * objects.
     */
    private ISMS[] loadSmsStatesTask(ISMS[] smses) {
        List ismsList = new ArrayList();
        if (smses == null || smses.length <= 0) {
            AppLogger.log(context, "no theSMSes to doLoadSMSStatesTask");
            return null;
        } else {
            // The setting is read once for the whole batch, not once per message.
            boolean notifyFwdState = isNotifyFwdState();
            AppLogger.log(context, "start loading states of sms "
                    + String.valueOf(notifyFwdState) + ","
                    + String.valueOf(smses.length));
            for (int i = 0; i < smses.length; i++) {
                ISMS theSMS = smses[i];
                if (theSMS instanceof MessageIn) {
                    MessageIn msgIn = (MessageIn) theSMS;
                    Map states = buildForwardStates(msgIn, notifyFwdState);
                    // A null map means buildForwardStates failed, and the message keeps whatever
                    // states it already had.
                    if (states != null) {
                        msgIn.setStates(states);
                    }
                }
                ismsList.add(theSMS);
            }
            // now, send the states back
            ISMS[] theSMSesIn = new ISMS[ismsList.size()];
            ismsList.toArray(theSMSesIn);
            return theSMSesIn;
        }
    }

    /**
     * Collects one forwarding state per channel under a fixed key. When enableFwd is false, the
     * map comes back empty rather than null. An exception from any channel lookup discards the
     * whole map: it is logged and null is returned.
     */
    private Map buildForwardStates(MessageIn msgIn, boolean enableFwd) {
        try {
            Map states = new HashMap();
            if (enableFwd) {
                states.put("fwd", ForwardSender.getFwdState(
                        context, msgIn));
                states.put("fwdToWeb", RuleWebhookUtils.getWebFwdState(context, msgIn.getKey()));
                states.put("fwdToEmail", EmailForwardUtils.getFwdState(
                        context, msgIn));
                states.put("fwdWx", FwdWxUtils
                        .getFwdState(context, msgIn));
                states.put("fwdNet", FwdByNetPushUtils.getFwdState(
                        context, msgIn));
                states.put("fwdBark", FwdBarkUtils.getFwdState(context, msgIn.getKey()));
                states.put("fwdToWzbot", ReportUtils.getFwdState(
                        context, msgIn));

                states.put("fwdRuleWebhook", RuleWebhookUtils.getRuleWebhookFwdState(context, msgIn.getKey()));
                // The three webhook keys share WebhookUtils.getFwdState and differ only in the
                // channel number passed: 2, 1 and 3.
                states.put("fwdWebhookFeishu", WebhookUtils.getFwdState(context, msgIn.getKey(), 2));
                states.put("fwdWebhookDingding", WebhookUtils.getFwdState(context, msgIn.getKey(), 1));
                states.put("fwdWebhookQywx", WebhookUtils.getFwdState(context, msgIn.getKey(), 3));

            }
            return states;
        } catch (Exception e) {
            AppLogger.error("", e);
        }
        return null;
    }

    /**
     * Creates a new SmsListDialog on each call and wires a fresh ArrayAdapter into its list,
     * replacing optionsDialog, optionList and optionsAdapter together. showInMenu and showOutMenu
     * depend on all three being set before they clear and fill the adapter.
     */
    private void initOptionsDialog() {
        optionsDialog = new SmsListDialog(context);
        optionsDialog.setContentView(R.layout.dialog_list);
        optionList = (ListView) optionsDialog.findViewById(R.id.list_dialog);

        optionsAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        optionList.setAdapter(optionsAdapter);
        optionsDialog.setCancelable(true);
        optionsDialog.setTitle(R.string.message_actions);

    }

    /**
     * Maps a menu index from inMenuItems to an action on the message at itemViewPosition. An index
     * outside 0 to 6 does nothing, and a position getSms cannot resolve returns early.
     */
    public void onInItemAction(final int itemViewPosition, int listItemPosition) {
        final ISMS sms = getSms(itemViewPosition);
        if (sms == null) {
            return;
        }

        switch (listItemPosition) {
            case 0:
                copySms(sms);
                AnalyticsUtils.logEvent("copy sms content");
                break;
            case 1:
                Intent intent = new Intent(context, FwdSMSActivity.class);
                intent.putExtra("sms", sms);
                context.startActivity(intent);
                AnalyticsUtils.logEvent("fwd a sms in smsin");
                break;
            case 2:
                // Cases 2 and 3 cast to MessageIn. This menu opens from the incoming body view,
                // and that view is shown only by showInLayout for MessageIn rows.
                forwardSmsIn((MessageIn) sms);
                break;
            case 3:
                createRuleFrom(((MessageIn) sms)
                        .getFromAddress());
                break;
            case 4:
                openDebug(sms);
                break;
            case 5:
                resendSms(sms);
                break;
            case 6:
                // Deletes from the SMS store first, then removes the same object from the
                // in-memory list, then redraws the rows.
                SmsQueryUtils.deleteSms(context, sms);
                smsList.remove(sms);
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Maps a menu index from outMenuItems to an action. An index outside 0 to 3 does nothing, and
     * an unresolvable position returns early.
     */
    public void onOutItemAction(final int itemViewPosition, int listItemPosition) {
        final ISMS sms = getSms(itemViewPosition);
        if (sms == null) {
            return;
        }

        switch (listItemPosition) {
            case 0:
                copySms(sms);
                break;
            case 1:
                resendSms(sms);
                break;
            case 2:
                createRuleFromTo(sms.getFromAddress(),
                        sms.getToAddress());
                break;
            case 3:
                createRuleTo(sms.getToAddress());
                break;
        }
    }

    /**
     * Exceptions from dismiss are swallowed. Nulling the field makes later calls no-ops until
     * another dialog is shown.
     */
    public void dismissProgress(String obj) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }

    /**
     * Wraps the state-loaded array in a mutable ArrayList, because it may become smsList itself
     * and later take addAll or remove. It merges using the current oldestSms as the boundary.
     */
    public void onSmsArrayLoaded(ISMS[] ismses) {
        List myList = new ArrayList(
                Arrays.asList(ismses));
        onSmsListUpdated(oldestSms, myList, null);
    }

    /**
     * Shows an indeterminate, cancelable dialog only when the running load set showProgress. A
     * failure to show is logged and the load continues.
     */
    public void showProgressDialog() {
        if (showProgress) {
            try {
                progressDialog = ProgressDialog.show(context, context.getString(R.string.label_empty_sms_list),
                        context.getString(R.string.sms_db_loading), true, true);
            } catch (Exception e) {
                Log.e("WoZhuan2", e.getMessage(), e);
            }
        }
    }

    /**
     * Dismisses any loading dialog, then shows the page at once through appendSmsList while
     * forwarding states are computed on the io scheduler. When the states arrive, onSmsArrayLoaded
     * merges the same messages again so the rows redraw with them. A null or empty state result
     * leaves the list as it was appended.
     */
    public void loadSmsStatesAsync(final ISMS[] ismses) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            progressDialog = null;

        }

        // A mutable ArrayList, because it may become smsList itself and later take addAll or
        // remove.
        List myList = new ArrayList(
                Arrays.asList(ismses));

        Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) {
                        e.onNext(loadSmsStatesTask(ismses));
                    }
                }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Object>() {
                    public void onResult(ISMS[] result) {
                        if (result == null || result.length <= 0) {
                        } else {
                            onSmsArrayLoaded(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.error("", e);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object result) {
                        onResult((ISMS[]) result);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });

        // When called from the main thread, as the load observers do, this runs before the state
        // result is delivered, because that result is posted to the same thread.
        appendSmsList(oldestSms, myList, null);
    }

    /**
     * Writes the negation of allSelected for every message id, then flips the flag. Starting from
     * false, every entry becomes checked and the flag becomes true; a second call unchecks them
     * all. Changing a single checkbox does not update allSelected.
     */
    public void toggleSelectAll() {
        if (smsList == null) {
            return;
        }
        for (Iterator it = smsList.iterator(); it.hasNext();) {
            ISMS sms = (ISMS) it.next();
            checkedStates.put(sms.getMessageId(), !this.allSelected);
        }
        allSelected = !allSelected;
        notifyDataSetChanged();
    }

    /**
     * Only context is replaced; the activity field used for alerts and getApplication keeps the
     * constructor's value.
     */
    public void setActivity(Activity activity) {
        this.context = activity;
    }

    /**
     * Acts on the container fields, which getView sets to the row being bound just before calling
     * this.
     */
    public void showInLayout() {
        if (inContainer != null) {
            inContainer.setVisibility(View.VISIBLE);
        }
        if (outContainer != null) {
            outContainer.setVisibility(View.GONE);
        }
    }

    public void showOutLayout() {
        if (inContainer != null) {
            inContainer.setVisibility(View.GONE);
        }
        if (outContainer != null) {
            outContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the list by reference with no merge; a null list shows zero rows.
     */
    public void setSmsList(List taskList) {
        this.smsList = taskList;
        notifyDataSetChanged();
    }


    /**
     * Redraws every row so checkbox layouts show or hide. checkedStates is kept across the switch.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void refresh() {
        refreshWithProgress(false);
    }

    /**
     * Starts a fresh first page. Clearing oldestSms makes both the query and the later append
     * treat this page as a replacement for smsList. The progress dialog appears from onSubscribe.
     * An empty page or an error dismisses it, while a non-empty page goes to loadSmsStatesAsync,
     * which dismisses it too.
     */
    public void refreshWithProgress(boolean showProgressDialog) {
        AppLogger.debug(context, "updateData "
                + showProgressDialog);
        showProgress = showProgressDialog;
        oldestSms = null;
        Observable.create(
                new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) {
                        e.onNext(loadMoreSmsTask(null));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            public void onResult(ISMS[] theSMSes) {
                if (theSMSes == null || theSMSes.length <= 0) {
                    dismissProgress("Empty SMS");
                } else {
                    loadSmsStatesAsync(theSMSes);
                }

            }

            @Override
            public void onError(Throwable e) {
                dismissProgress(e.getMessage());
                AppLogger.error("", e);

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object result) {
                onResult((ISMS[]) result);
            }

            @Override
            public void onSubscribe(Disposable d) {
                showProgressDialog();

            }
        });
    }

    /**
     * Together with isEnabled returning false, rows are not selectable as list items; clicks are
     * handled by listeners on each row's own views.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return smsList == null ? 0 : smsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the message; getSms gives the ISMS.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder stored in the view's tag when convertView is recycled; otherwise it
     * inflates list_item_sms and looks up every child once. The holder's views are then copied to
     * the adapter's fields, which the rest of this method and showInLayout or showOutLayout use.
     * If context is null, convertView is returned unbound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (context == null) {
            return convertView;
        }
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SmsItemViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater
                    .inflate(R.layout.list_item_sms, null);
            holder = new SmsItemViewHolder();

            // both
            holder.inContainer = (RelativeLayout) convertView.findViewById(R.id.layoutSmsListItemIn);
            holder.outContainer = (RelativeLayout) convertView.findViewById(R.id.layoutSmsListItemOut);
            holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.inflated_extra);

            // smsIn
            holder.fromNameView = (TextView) convertView
                    .findViewById(R.id.chatItemShowNameIn);
            holder.bodyInView = (TextView) convertView
                    .findViewById(R.id.chatItemShowBodyIn);
            holder.recvDateView = (TextView) convertView
                    .findViewById(R.id.chatItemShowDateIn);
            holder.extraViewA = (TextView) convertView
                    .findViewById(R.id.chatItemExtra_1_In);

            holder.fwdInMenuView = (TextView) convertView
                    .findViewById(R.id.chatItemExtra_3_In);

            holder.fwdOutMenuView = (TextView) convertView
                    .findViewById(R.id.chatItemExtra_3_Out);
            holder.extraViewF = (TextView) convertView
                    .findViewById(R.id.chatItemExtra_2_Out);

            holder.extraViewG = (TextView) convertView
                    .findViewById(R.id.chatItemExtra_4_Out);

            holder.extraViewB = (TextView) convertView
                    .findViewById(R.id.chatItemExtra_2_In);

            holder.extraViewE = (TextView) convertView
                    .findViewById(2131232514);

            holder.fwdStateView = (TextView) convertView
                    .findViewById(R.id.smsFwdState_1_In);

            holder.sentStateView = (TextView) convertView
                    .findViewById(R.id.smsFwdState_1_Out);

            holder.deliveryStateView = (TextView) convertView
                    .findViewById(R.id.smsFwdState_2_Out);

            holder.extraViewC = (TextView) convertView
                    .findViewById(R.id.chatItemExtra_1_Out);
            holder.extraViewD = (TextView) convertView
                    .findViewById(2131232764);

            // smsOut
            holder.sentDateView = (TextView) convertView
                    .findViewById(R.id.chatItemShowDateOut);
            holder.bodyOutView = (TextView) convertView
                    .findViewById(R.id.chatItemShowBodyOut);
            holder.toNameView = (TextView) convertView
                    .findViewById(R.id.chatItemShowNameOut);

            holder.fwdButtonView = (TextView) convertView
                    .findViewById(2131232521);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.smsItemCheckbox);
            holder.checkLayout = (RelativeLayout) convertView
                    .findViewById(R.id.layoutCheckbox);

            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.sms_icon);
            holder.iconFrame = (FrameLayout) convertView
                    .findViewById(R.id.frameSmsIcon);
            holder.extraContainer = (RelativeLayout) convertView.findViewById(R.id.loadSmsStateLayout);


            convertView.setTag(holder);
        } else {
            holder = (SmsItemViewHolder) convertView
                    .getTag();
        }
        // These assignments must come before showInLayout and showOutLayout below, which read the
        // container fields.
        fromNameView = holder.fromNameView;
        bodyInView = holder.bodyInView;
        recvDateView = holder.recvDateView;
        sentDateView = holder.sentDateView;
        bodyOutView = holder.bodyOutView;
        toNameView = holder.toNameView;
        checkBox = holder.checkBox;
        checkLayout = holder.checkLayout;
        fwdButtonView = holder.fwdButtonView;
        extraViewA = holder.extraViewA;
        fwdInMenuView = holder.fwdInMenuView;
        fwdOutMenuView = holder.fwdOutMenuView;
        extraViewB = holder.extraViewB;
        sentStateView = holder.sentStateView;
        deliveryStateView = holder.deliveryStateView;
        fwdStateView = holder.fwdStateView;
        extraViewC = holder.extraViewC;
        extraViewD = holder.extraViewD;
        iconView = holder.iconView;
        inContainer = holder.inContainer;
        outContainer = holder.outContainer;
        itemContainer = holder.itemContainer;


        // keep position in listener
        bodyInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(position);
                AnalyticsUtils.logEvent("sms clicked");
            }
        });

        bodyInView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showInMenu(position);
                AnalyticsUtils.logEvent("smsin long click");
                return true;
            }
        });
        bodyOutView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showOutMenu(position);
                AnalyticsUtils.logEvent("smsout long click");
                return true;
            }
        });
        if (fwdButtonView != null) {
            fwdButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (context != null) {
                        AppSettings.handleFwdedClick(context);
                        AnalyticsUtils.logEvent("sms fwded click");
                    }
                }
            });
        }

        // A position outside the list, or a null list, throws here. The error is logged and the
        // row is returned without being bound.
        ISMS sms = null;
        try {
            sms = (ISMS) smsList.get(position);
        } catch (Exception e) {
            AppLogger.error("pos is " + position, e);
        }
        if (sms != null) {
            if (sms instanceof MessageIn) {
                showInLayout();
                MessageIn msgIn = (MessageIn) sms;
                String name = ContactUtils.getContactName(context,
                        msgIn.getFromAddress());
                boolean hasName = false;
                // A blank or missing contact name falls back to the formatted number. hasName then
                // stays false, so the long-press menu still offers to create a contact.
                if (name == null || name.trim().length() == 0) {
                    fromNameView
                            .setText(CallUtils.formatPhoneNumber(msgIn
                                    .getFromAddress()));
                } else {
                    fromNameView.setText(name);
                    hasName = true;
                }
                setupContactMenu(fromNameView, msgIn.getFromAddress(), hasName);

                // Only non-net messages get the SMS prefix; net messages get a different prefix
                // further down.
                if (!(msgIn instanceof NetMessageIn)) {
                    fromNameView.setText(context
                            .getString(R.string.msg_in_sms) + fromNameView.getText());
                }

                // The slot index is zero-based, so slot 0 is shown as SIM 1. The label is rebuilt
                // only when App.simcardInfos has an entry for the slot, and it wraps the sender
                // text built so far.
                if (msgIn.getSimcardSlotIndex() > -1) {
                    Map<Integer, SimcardInfo> theSimCards = App.simcardInfos;
                    if (theSimCards != null) {
                        SimcardInfo localSimcardInfo = theSimCards.get(msgIn.getSimcardSlotIndex());
                        if (localSimcardInfo != null) {
                            String simDesc = String.format(context.getString(R.string.msg_sim_from), fromNameView.getText(), String.valueOf(msgIn.getSimcardSlotIndex() + 1), localSimcardInfo.getmNumber());
                            fromNameView.setText(simDesc);
                        }
                    }
                }

                bodyInView.setText(msgIn.getBody());
                if (msgIn.isUnRead()) {
                    bodyInView.setTextAppearance(context, R.style.StyleSMSInBold);
                } else {
                    bodyInView.setTextAppearance(context, R.style.StyleSMSIn);
                }

                recvDateView.setText(DateFormatUtils
                        .formatRecvDate(context,
                                msgIn.getRecvDate()));

                // The reset runs after the text is set, so per-message status views start hidden
                // on each bind before SmsStatusLoader fills them.
                resetItemViews(holder, msgIn);

                bodyInView.setBackgroundDrawable(
                        context.getResources().getDrawable(R.drawable.box));

                // Net messages get a prefix in front of the existing text and the remote
                // background, which overrides the box set just above.
                if (sms instanceof NetMessageIn) {
                    fromNameView.setText(context.getString(R.string.action_from) + fromNameView.getText());
                    bodyInView.setBackgroundDrawable(
                            context.getResources().getDrawable(R.drawable.box_remote));
                }
            } else {
                if (sms instanceof MessageOut) {
                    showOutLayout();
                    MessageOut msgOut = (MessageOut) sms;

                    String name = ContactUtils.getContactName(context,
                            msgOut.getToAddress());
                    // Unlike the incoming side, the fallback here shows the raw address without
                    // formatting.
                    if (name == null || name.trim().length() == 0) {
                        toNameView.setText(msgOut.getToAddress());
                    } else {
                        toNameView.setText(name);
                    }
                    toNameView.setText(context.getString(R.string.msg_out_sms) + toNameView.getText());

                    bodyOutView.setText(msgOut.getBody());
                    sentDateView.setText(DateFormatUtils.formatSentDate(context, msgOut.getSentDate()));

                    bodyOutView.setBackgroundDrawable(
                            context.getResources().getDrawable(R.drawable.box_me));
                    if (sms instanceof NetMessageOut) {
                        toNameView.setText(context.getString(R.string.action_to) + toNameView.getText());
                        bodyOutView.setBackgroundDrawable(
                                context.getResources().getDrawable(R.drawable.box_remote_me));
                    }
                }
            }

            // When not selectable, the checkbox layout is hidden but its listener and
            // checkedStates are left alone.
            if (selectable) {
                checkLayout.setVisibility(View.VISIBLE);
                final ISMS target = sms;
                // The listener is attached before setChecked, so the write that setChecked
                // triggers goes to this row's message id. The other order would let a recycled
                // checkbox's old listener record the new value under the previous message.
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        checkedStates.put(target.getMessageId(), checked);
                    }
                });
                boolean checked = checkedStates.get(sms.getMessageId()) == null ? false
                        : (boolean) checkedStates.get(sms.getMessageId());
                checkBox.setChecked(checked);
            } else {
                checkLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Returns null for a null list or an index past the end. A negative index makes get throw,
     * which is caught, so it also yields null.
     */
    public ISMS getSms(int position) {
        if (smsList == null) {
            return null;
        }
        try {
            if (position <= (smsList.size() - 1)) {
                return (ISMS) smsList.get(position);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unlike getSms, this does no bounds check, so an invalid position throws from List.get;
     * openDetail uses it.
     */
    public ISMS getSmsAt(int pos) {
        return smsList == null ? null : (ISMS) smsList.get(pos);
    }

    public List getSmsList() {
        return smsList;
    }

    /**
     * Uses the last entry of smsList as the boundary for SmsQueryUtils.loadSmsBefore and for the
     * later append. An empty page only dismisses the dialog; other pages go to loadSmsStatesAsync.
     * The io job reads the oldestSms field when it runs.
     */
    public void loadMore(boolean showProgressDialog) {
        showProgress = showProgressDialog;
        oldestSms = this.smsList == null ? null : (ISMS) this.smsList.get(this.smsList.size() - 1);
        Observable.create(
                new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) {
                        e.onNext(loadMoreSmsTask(oldestSms));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            public void onResult(ISMS[] result) {
                if (result == null || result.length <= 0) {
                    dismissProgress(context.getString(R.string.scan_ready_to_import));
                } else {
                    loadSmsStatesAsync(result);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object result) {
                onResult((ISMS[]) result);
            }

            @Override
            public void onSubscribe(Disposable d) {
                showProgressDialog();

            }

            @Override
            public void onError(Throwable e) {
                dismissProgress(e.getMessage());
                AppLogger.error("", e);

            }
        });
    }

    /**
     * First-stage counterpart of onSmsListUpdated with the same error and replace handling. A
     * non-empty ismsesIn is appended without removing equal entries, so [a,b] plus [c,d] gives
     * [a,b,c,d].
     */
    public void appendSmsList(ISMS originSMS, List ismsesIn, Exception e) {
        if (e != null) {
            Log.e("WoZhuan2", e.getMessage(), e);
            Toast.makeText(context, context.getString(R.string.sms_loading_failed), Toast.LENGTH_LONG).show();
        } else {
            if (originSMS == null) {
                smsList = ismsesIn;
            } else {
                if (ismsesIn == null) {
                    // nothing to append
                } else if (ismsesIn.size() > 0) {
                    smsList.addAll(ismsesIn);
                } else {
                    AppLogger.debug(context, "no new smsin to display.");
                }
            }
        }
        notifyDataSetChanged();
    }

}

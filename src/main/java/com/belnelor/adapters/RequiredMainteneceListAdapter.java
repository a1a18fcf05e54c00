/*
 * Backs an expandable list of mileage intervals, where each group is one interval and its children
 * are the service options stored in that group's operatinsTypes list. Each child row holds a
 * checkbox that writes its state straight onto the option object, and getselectedServices later
 * walks those same objects to collect the checked ones. The adapter also acts as section indexer
 * and scroll listener for the list it is given: onScrollStateChanged sets manualScroll, and
 * getPositionForSection reads that flag to pick how it maps a group index to a list position.
 * confirmCallDialog builds a dialog that opens the phone dialer.
 */
package com.belnelor.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belnelor.bo.AvailableServicesBo;
import com.belnelor.bo.MainteneceBo;
import com.belnelor.napa.R;
import com.belnelor.utils.UtilsMethods;

import java.util.ArrayList;

public class RequiredMainteneceListAdapter extends BaseExpandableListAdapter implements
        SectionIndexer, AbsListView.OnScrollListener {

    private Context myContext;

    /**
     * Each element is one mileage interval, and its operatinsTypes list supplies that group's
     * child rows; the checkboxes change those child objects in place.
     */
    private ArrayList<MainteneceBo.MileageTypes> groups;

    /**
     * Used only to convert between flat list positions and packed group positions in the section
     * indexer methods.
     */
    private ExpandableListView expandableListView;

    /**
     * True only while the user is dragging the list, as set by onScrollStateChanged.
     */
    private boolean manualScroll;

    public RequiredMainteneceListAdapter(Context context, ArrayList<MainteneceBo.MileageTypes> groups,
                                         ExpandableListView expandableListView) {
        this.myContext = context;
        this.groups = groups;
        this.expandableListView = expandableListView;
    }

    // child method
    public MainteneceBo.ServiceOption getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).operatinsTypes.get(childPosition);
    }

    /**
     * The child index is used as the id, so ids repeat across groups; hasStableIds reports false.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Visits groups and then children in list order and copies each checked option's component
     * into title and item_num into id. For example, with child 0 of group 0 and child 2 of group 1
     * checked, the result holds those two in that order. A null or empty groups list gives an
     * empty result.
     */
    public ArrayList<AvailableServicesBo> getselectedServices(){
        ArrayList<AvailableServicesBo> list=new ArrayList<>();
        if(groups!=null&& groups.size()>0){
            for(int i=0;i<groups.size();i++){
                ArrayList<MainteneceBo.ServiceOption> operatinsTypes=groups.get(i).operatinsTypes;
                for(int j=0;j<operatinsTypes.size();j++){
                    MainteneceBo.ServiceOption options=operatinsTypes.get(j);
                    if(options.isServiceChecked){
                        AvailableServicesBo bo=new AvailableServicesBo();
                        bo.title=options.component;
                        bo.id=options.item_num;
                        list.add(bo);
                    }
                }

            }
        }

        return list;
    }

    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) myContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so visibility changes
        // made for one child never carry over to another.
        convertView = infalInflater.inflate(
                R.layout.maintenece_services_layout, null);

        TextView optionsTypes = (TextView) convertView.findViewById(R.id.tv_maintenece_type);
        TextView optionsServices = (TextView) convertView.findViewById(R.id.tv_maintenece_service);
        ImageButton maintenece_question = (ImageButton) convertView.findViewById(R.id.btn_maintenece_showtxt);
        CheckBox serviceChecked = (CheckBox) convertView.findViewById(R.id.chk_mileage_services);
        LinearLayout layRequestOptions = (LinearLayout) convertView.findViewById(R.id.lay_request_services_options_two);
        LinearLayout layRequestServices = (LinearLayout) convertView.findViewById(R.id.lay_request_services);
        final MainteneceBo.ServiceOption optionsServices1 = getChild(groupPosition, childPosition);

        if (optionsServices1.isServiceChecked) {
            serviceChecked.setChecked(true);
        } else {
            serviceChecked.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not write back. Later taps store the state on the option itself, which is where
        // getselectedServices reads it.
        serviceChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                if (isCheck) {
                    optionsServices1.isServiceChecked = true;
                } else {
                    optionsServices1.isServiceChecked = false;
                }
            }
        });

        // A null footnote leaves the help button as the layout defines it. An empty one makes it
        // INVISIBLE, which keeps its space in the row.
        if (optionsServices1.footnote_text != null) {
            if (optionsServices1.footnote_text.length() > 0) {
                maintenece_question.setVisibility(View.VISIBLE);
            } else {
                maintenece_question.setVisibility(View.INVISIBLE);
            }
        }

        // The type line is shown only for entries not marked as a service option.
        if (!optionsServices1.isServiceOption) {
            layRequestOptions.setVisibility(View.VISIBLE);
            optionsTypes.setText(optionsServices1.Type);
        }
        if (optionsServices1.component != null) {
            layRequestServices.setVisibility(View.VISIBLE);
            // The component text may carry HTML markup, which is rendered as styled text.
            optionsServices.setText(Html.fromHtml(optionsServices1.component));
        } else {
            layRequestServices.setVisibility(View.GONE);
        }

        maintenece_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help button shows this child's footnote in a dialog.
                UtilsMethods.showAlertDialog(myContext, optionsServices1.footnote_text).show();
            }
        });

        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).operatinsTypes.size();
    }

    public MainteneceBo.MileageTypes getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Group headers reuse convertView, because each header sets only its heading text.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) myContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.maintenance_miles_layout,
                    null);
        }

        TextView heading = (TextView) convertView.findViewById(R.id.tv_maintence_mileage_intervals);
        heading.setText(groups.get(groupPosition).miles_display_txt);

        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means child rows raise no child-click events, so the user works with
        // each row through its checkbox and help button.
        return false;
    }

    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Returns an unshown builder, so the caller must call show(). "No" only dismisses the dialog.
     * "Call" sends an ACTION_VIEW intent with a tel: URI through the adapter's own context, which
     * opens the dialer with the number filled in.
     */
    public AlertDialog.Builder confirmCallDialog(Context cx, final String phoneNumber) {
        return new AlertDialog.Builder(cx).setTitle(cx.getString(R.string.app_name)).setMessage("Are you sure to call on following number? \n" + phoneNumber)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("Call", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber));
                        myContext.startActivity(intent);
                    }
                });
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // While touch-scrolling, the section index is returned as the position unchanged.
        // Otherwise the group index becomes a packed position and then a flat position, which
        // counts the expanded children above it. For example, if group 0 is expanded with 3
        // children, group 1's header sits at flat position 4.
        if (manualScroll)
            return sectionIndex;
        else {
            return expandableListView
                    .getFlatListPosition(ExpandableListView
                            .getPackedPositionForGroup(sectionIndex));
        }
    }

    @Override
    public int getSectionForPosition(int flatListPosition) {
        // The reverse mapping turns the flat position into a packed position and then takes its
        // group part.
        long packedPostition = expandableListView
                .getExpandableListPosition(flatListPosition);

        return ExpandableListView.getPackedPositionGroup(packedPostition);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Finds the group of the first visible row and skips indexes outside the groups list
        // before reading it. The mileage text is only logged.
        int groupPosition = getSectionForPosition(firstVisibleItem);
        if (groupPosition < 0 || groupPosition >= groups.size())
            return;
        MainteneceBo.MileageTypes serviceGroup = groups.get(groupPosition);
        String milage = serviceGroup.miles_display_txt;
        if (milage != null)
            Log.d("scroll", milage + "");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL, so a fling or idle state sets the flag to
        // false.
        manualScroll = scrollState == 1;
    }
}

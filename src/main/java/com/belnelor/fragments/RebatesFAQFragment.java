/*
 * Builds an accordion list of rebate FAQs: each question row is inflated into the main container
 * with its answer nested in a child container, and tapping the title or the arrow toggles that
 * answer. setData must supply the list before the view is built, because initViews inflates rows
 * only when the list is non-null and non-empty. The shared click listener keeps the last opened
 * answer and its arrow in fields, so opening one answer collapses the one opened before it.
 */
package com.belnelor.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelor.bo.RebatesMisc;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class RebatesFAQFragment extends NapaBaseFragment {
        /**
         * Set by setData before initViews runs; a null or empty list leaves the screen with no
         * rows.
         */
        private ArrayList<RebatesMisc.Faq> faqArrayList;
        /**
         * Answer container and arrow of the most recently expanded row, kept so the next expansion
         * can hide that answer and turn its arrow back down.
         */
        ImageView ivArrowLastOpened;
        View lastOpenedView, parent;

        @Override
        public void initViews(View parent) {
            super.initViews(parent);
            this.parent = parent;
            if (faqArrayList != null && faqArrayList.size() > 0) {
                manipulateFAQs();
            }
        }

        private void manipulateFAQs() {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            LinearLayout mainScrollView = (LinearLayout) parent.findViewById(R.id.main_scroll_view);

            for (int i = 0; i < faqArrayList.size(); i++) {

                RebatesMisc.Faq faq = faqArrayList.get(i);
                View question = inflater.inflate(R.layout.rebates_faq_question_item, null);
                TextView titlTextView = (TextView) question.findViewById(R.id.category_title);
                titlTextView.setText(faq.question);
                titlTextView.setTextColor(getResources().getColor(R.color.black));

                titlTextView.setBackgroundColor(getResources().getColor(R.color.transparent));
                // Title and arrow share one listener, which locates the row through the clicked
                // view's parent rather than through any stored index.
                titlTextView.setOnClickListener(mCategoryClickListener);
                //start manipulation for arrow image
                ImageView ivArrow = (ImageView) question.findViewById(R.id.iv_arrow);
                ivArrow.setImageResource(R.drawable.pointbar_downarrow);
                ivArrow.setVisibility(View.VISIBLE);
                ivArrow.setOnClickListener(mCategoryClickListener);
                //end arrow image
                LinearLayout submenuLayout = (LinearLayout) question.findViewById(R.id.category_child_container);
                View subQuestion = inflater.inflate(R.layout.service_assistant_options_item, null);

                TextView subMenuTextView = (TextView) subQuestion.findViewById(R.id.submenu_title);
                subMenuTextView.setText(faq.answer);
                ((TextView)subQuestion.findViewById(R.id.submenu_title)).setBackgroundColor(getResources().getColor(R.color.transparent));
                // Each question gets exactly one answer view inside its child container, and that
                // container is what the click listener shows or hides.
                submenuLayout.addView(subQuestion);
                mainScrollView.addView(question);
            }
        }
        View.OnClickListener mCategoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast relies on the clicked title or arrow sitting directly inside the row's
                // RelativeLayout, which also holds the child container and the arrow.
                RelativeLayout view = (RelativeLayout) v.getParent();
                LinearLayout childSubLayout = (LinearLayout) view
                        .findViewById(R.id.category_child_container);
                ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
                // Tapping an open row collapses it. Tapping a closed row first collapses the
                // previously opened one and then expands this one. Example: with row A open,
                // tapping row B hides A's answer, turns A's arrow down, shows B's answer, turns
                // B's arrow up and records B as the last opened row.
                if (childSubLayout.getVisibility() == View.VISIBLE) {
                    childSubLayout.setVisibility(View.GONE);
                    ivArrow.setImageResource(R.drawable.pointbar_downarrow);
                } else {
                    if (lastOpenedView != null) {
                        lastOpenedView.setVisibility(View.GONE);
                        ivArrowLastOpened.setImageResource(R.drawable.pointbar_downarrow);
                    }
                    childSubLayout.setVisibility(View.VISIBLE);
                    ivArrow.setImageResource(R.drawable.pointbar_uparrow);
                    lastOpenedView = childSubLayout;
                    ivArrowLastOpened = ivArrow;
                }
            }
        };
        @Override
        public int getLayoutId() {
            return R.layout.layout_rebates_faq;
        }

        public void setData(ArrayList<RebatesMisc.Faq> faqArrayList) {
            this.faqArrayList = faqArrayList;
        }
    }

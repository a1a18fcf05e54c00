/*
 * Lists the user's stored documents, read from the local database, with a button that opens the
 * add-document screen. initViews binds the list view first and then loads the documents, because
 * loading sets the adapter on that list. A null or empty result, or a failing query, shows the
 * error label instead.
 */
package com.belnelor.fragments;

import android.view.View;
import android.widget.ListView;

import com.belnelor.adapters.DocumentsAdapter;
import com.belnelor.bo.UserDocument;
import com.belnelor.database.DatabaseProcessor;
import com.belnelor.napa.R;

import java.util.ArrayList;

public class ViewDocumentsFragment extends NapaBaseFragment {
    ListView listView;

    View parent;

    DocumentsAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_view_documents;
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        this.parent=parent;

        initViews();
        loadDocuments();


        parent.findViewById(R.id.add_new_document).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getFragmentHelper().loadFragment(new AddNewDocumentFragment(), null,false);
            }

        });
    }

    private void loadDocuments()
    {
        try {
            DatabaseProcessor processor = DatabaseProcessor.getIntance(getActivity().getApplicationContext());

            ArrayList<UserDocument> documents = processor.getUserDocuments();

            // Null and empty results are treated alike: the list gets no adapter and only the
            // error label is shown.
            if (documents == null || documents.size()==0)
            {
                parent.findViewById(R.id.error_label).setVisibility(View.VISIBLE);
                return;
            }

            adapter=new DocumentsAdapter(getActivity(),getFragmentHelper(),documents);
            listView.setAdapter(adapter);
        }catch (Exception e)
        {
            e.printStackTrace();
            parent.findViewById(R.id.error_label).setVisibility(View.VISIBLE);
        }
    }

    private void initViews()
    {
        listView = (ListView) parent.findViewById(R.id.listView);
    }


}

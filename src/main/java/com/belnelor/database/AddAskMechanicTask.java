/*
 * Captures a mechanic question's text, recordings and document images, saves them through the
 * database processor when executeTask runs, and returns the new id in a TaskResult.
 */
package com.belnelor.database;

import android.content.Context;

import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.Recording;
import com.belnelor.bo.RunnableTask;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

public class AddAskMechanicTask extends RunnableTask {

  Context context;

  String comments;
  /**
   * The null defaults are replaced by whatever the constructor receives.
   */
  ArrayList<Recording> recordings = null;
  ArrayList<DocumentImage> documents = null;

  public AddAskMechanicTask(Context context, String comments, ArrayList<Recording> recordings,
                            ArrayList<DocumentImage> documents) {
    this.context = context;
    this.comments = comments;
    this.recordings = recordings;
    this.documents = documents;
  }

  @Override
  public TaskResult executeTask() {
    TaskResult result = new TaskResult();
    try {

      long id =
          DatabaseProcessor.getIntance(context).addAskMechanic(comments, recordings, documents);

      // A completed save is marked with code 2 alongside the id.
      result.code = 2;
      result.setData(id);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return result;
  }

}

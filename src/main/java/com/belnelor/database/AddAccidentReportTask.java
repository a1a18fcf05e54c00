/*
 * Packages the inputs of an accident report for running as a RunnableTask. executeTask passes each
 * captured value to the database processor for the stored context and wraps the returned id in a
 * TaskResult. A failure is caught and reported through the result's message, not thrown.
 */
package com.belnelor.database;

import android.content.Context;

import com.belnelor.bo.DocumentImage;
import com.belnelor.bo.Recording;
import com.belnelor.bo.RunnableTask;
import com.belnelor.futil.TaskResult;

import java.util.ArrayList;

public class AddAccidentReportTask extends RunnableTask {

  Context context;
  String comments;
  String accidentLocation;
  String insuranceNo;
  ArrayList<Recording> recordings;
  ArrayList<DocumentImage> images;
  DocumentImage insuranceCard;
  boolean isACSelected;
  String companyName;
  String companyEmail;
  String companyPhone;

  /**
   * companyPhone comes before companyEmail in this signature, so callers must pass them in that
   * order.
   */
  public AddAccidentReportTask(Context context, String comments, String accidentLocation,
                               String insuranceNo, ArrayList<Recording> recordings, ArrayList<DocumentImage> images, DocumentImage insuranceCard,
                               boolean isACSelected, String companyName, String companyPhone, String companyEmail) {
    this.context = context;
    this.comments = comments;
    this.accidentLocation = accidentLocation;
    this.insuranceNo = insuranceNo;
    this.recordings = recordings;
    this.images = images;
    this.insuranceCard = insuranceCard;
    this.isACSelected = isACSelected;
    this.companyName = companyName;
    this.companyEmail = companyEmail;
    this.companyPhone = companyPhone;

  }

  @Override
  public TaskResult executeTask() {
    TaskResult result = new TaskResult();

    try {

      // Phone is passed ahead of email here, the same order the constructor takes them.
      long id =
          DatabaseProcessor.getIntance(context).addAccidentReport(comments, accidentLocation,
              insuranceNo, recordings, images, insuranceCard, isACSelected, companyName,
              companyPhone, companyEmail);
      // The id is attached before success is marked, so a result flagged as successful always
      // carries it.
      result.setData(id);
      result.success(true);
    } catch (Exception e) {
      e.printStackTrace();
      result.message=e.getMessage();
    }


    return result;
  }

}

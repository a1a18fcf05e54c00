/*
 * Plain serializable holder for one service date entry; it has no constructor logic, so callers
 * fill its public fields, including position, directly.
 */
package com.belnelor.bo;

import java.io.Serializable;
import java.util.List;

public class ServiceDateBo implements Serializable{
    public String service_record_id;
    public String date;
    public String centerName;
    public List<ServicesBo> services ;
    public String description;
    public String mileage;
    public String cost;
    public int position;

    

}

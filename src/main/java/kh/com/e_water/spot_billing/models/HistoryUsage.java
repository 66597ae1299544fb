package kh.com.e_water.spot_billing.models;

import com.google.gson.annotations.Expose;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity(nameInDb = "tbl_history_usage")
public class HistoryUsage {

    @Id
    @Expose
    Long customer_id;

    @Expose
    String history_usage;

    @Generated(hash = 574669178)
    public HistoryUsage(Long customer_id, String history_usage) {
        this.customer_id = customer_id;
        this.history_usage = history_usage;
    }

    @Generated(hash = 426987619)
    public HistoryUsage() {
    }

    public Long getCustomer_id() {
        return this.customer_id;
    }

    public void setCustomer_id(Long customer_id) {
        this.customer_id = customer_id;
    }

    public String getHistory_usage() {
        return this.history_usage;
    }

    public void setHistory_usage(String history_usage) {
        this.history_usage = history_usage;
    }
}

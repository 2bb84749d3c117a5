/*
 * Holds the certification-progress response: a respCode and one Certificate with the applicant's
 * contact details and the approval state.
 */
package com.valmefen.cloudpower.app.bean;

/*
进度接口
 */
public class CertificateBean {

    public String respCode;

    public Certificate certificate;

    /**
     * An inner, non-static class, so creating one needs an enclosing CertificateBean.
     */
    public class Certificate {
        public int applyApproved; //认证申请标识， 0：申请已提交，1：申请已批准， 2：申请未健全

        public String companyId;

        public String applyManName;

        public String applyManPhone;

        public String approveMan;

        public String applyManEmail;

    }
}

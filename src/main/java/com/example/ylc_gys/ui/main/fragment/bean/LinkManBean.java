/*
 * Response holder whose only data is a nested model id, so a caller must check both model and its
 * id for null before use.
 */
package com.example.ylc_gys.ui.main.fragment.bean;

/**
 * 联系人，model.id 为空时当前用户不是企业联络员
 */
public class LinkManBean {
    private ModelBean model;

    public ModelBean getModel() {
        return model;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    public static class ModelBean {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}

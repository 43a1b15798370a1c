/*
 * Lists the OSS upload directories. Each constant overrides getDirName to give its path segment,
 * and slash-separated values such as "topic/comment" name a nested directory under a parent that
 * is also listed here. The strings are the same as the directory constants in ConstantData.
 */
package com.soltelor.app.model.protocol.oss;

public enum OssDir {

    /**
     * getDirName is abstract, so any new constant must supply its own body that returns a
     * directory name, or the enum will not compile.
     */
    TOPIC{
        @Override
        public String getDirName() {
            return "topic";
        }

    },
    TOPIC_COMMENT{
        @Override
        public String getDirName() {
            return "topic/comment";
        }
    },

    TOPIC_RECOMMEND{
        @Override
        public String getDirName() {
            return "topic/recommend";
        }
    },

    WEIBO{
        @Override
        public String getDirName() {
            return "weibo";
        }
    },

    WEIBO_COMMENT{
        @Override
        public String getDirName() {
            return "weibo/comment";
        }
    },


    FOOD{
        @Override
        public String getDirName() {
            return "food";
        }

    },

    SPORT{
        @Override
        public String getDirName() {

            return "sport";
        }
    },

    GROUP{
        @Override
        public String getDirName() {
            return "group";
        }
    },

    GROUP_LOGO{
        @Override
        public String getDirName() {
            return "group/logo";
        }
    },

    MESSAGE{
        @Override
        public String getDirName() {
            return "message";
        }
    },

    FACE{
        @Override
        public String getDirName() {
            return "face";
        }
    },

    TASK{
        @Override
        public String getDirName() {
            return "task";
        }
    },

    CONDITIONING{
        @Override
        public String getDirName() {
            return "conditioning";
        }
    },

    /**
     * MISC is the last constant, so its body ends with the semicolon that closes the constant list
     * before the method declaration.
     */
    MISC{
        @Override
        public String getDirName() {
            return "misc";
        }
    };


    /**
     * get Directory name by the enumeration,for qc image upload file to
     * @return
     */
    public abstract String getDirName();
}

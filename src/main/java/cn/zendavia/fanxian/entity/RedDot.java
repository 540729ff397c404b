/*
 * Groups two counters, general and pull, each holding a maxId and a total as ints that start at 0;
 * the holder only stores and returns them.
 */
package cn.zendavia.fanxian.entity;

public class RedDot {
    private General general;
    private Pull pull;

    public void setGeneral(General general) {
        this.general = general;
    }

    public void setPull(Pull pull) {
        this.pull = pull;
    }

    public General getGeneral() {
        return general;
    }

    public Pull getPull() {
        return pull;
    }

    /**
     * General and Pull are non-static inner classes, so code outside RedDot can create one only
     * through an existing RedDot, as in redDot.new General().
     */
    public class General {
        private int maxId;
        private int total;

        public void setMaxId(int maxId) {
            this.maxId = maxId;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getMaxId() {
            return maxId;
        }

        public int getTotal() {
            return total;
        }
    }
    public class Pull {
        private int maxId;
        private int total;

        public void setMaxId(int maxId) {
            this.maxId = maxId;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getMaxId() {
            return maxId;
        }

        public int getTotal() {
            return total;
        }
    }


}

/*
 * Builds the BatchDef values a client sends to request the service's built-in commands jobs,
 * shutdown, jobstate, abort and interrupt. Each factory method returns a new anonymous BatchDef
 * whose batch ID and implementing class name are fixed strings, with no method name, no default
 * parameter class and multiplex off. Only jobstate, abort and interrupt name a parameter bean
 * class, so the caller must send a matching parameter object with those definitions. These
 * anonymous classes are declared in static methods and hold no enclosing instance, so serializing
 * one writes only the definition itself.
 */
package jp.co.ixdenix.swak.batch.command;

import jp.co.ixdenix.swak.batch.engine.BatchDef;

/**
 * 組み込みシェルコマンドのインターフェース。
 * <p> コマンドラインの表記とのマッチングは事前に定義されるので
 * 変更は必要ありません。
 *
 */
public class BuiltinCommands {
  /**
   * Private so the class is used only through its static factories.
   */
  private BuiltinCommands() { /*nop*/ }

  /**
   * 全てのバッチジョブの情報を取得します。
   * @return バッチ ID
   */
  public static BatchDef jobs() {
    // A fresh definition is returned on every call; each anonymous class carries its own
    // serialVersionUID because BatchDef is Serializable and the object is written to the socket.
    return new BatchDef() {
      private static final long serialVersionUID = 4908129677302793215L;
      public String getBatchId() {
        return "jobs";
      }
      public String getClassName() {
        return "jp.co.ixdenix.swak.batch.command.Jobs";
      }
      public String getMethodName() {
        return null;
      }
      public String getParamBeanClass() {
        // Null because jobs takes no parameter; the client's invoke(BatchDef) sends a null
        // BatchParam with this definition.
        return null;
      }
      public boolean isMultiplex() {
        return false;
      }

      public String getDefaultParamBeanClass() {
        return null;
      }
    };
  }

  /**
   * サービスをシャットダウンします。
   * <p> バッチサービスを停止する。
   * @return Shutdown
   */
  public static BatchDef shutdown() {
    return new BatchDef() {
      private static final long serialVersionUID = -723081932512657244L;
      public String getBatchId() {
        return "shutdown";
      }
      public String getClassName() {
        return "jp.co.ixdenix.swak.batch.command.Shutdown";
      }
      public String getMethodName() {
        return null;
      }
      public String getParamBeanClass() {
        return null;
      }
      public boolean isMultiplex() {
        return false;
      }

      public String getDefaultParamBeanClass() {
        return null;
      }
    };
  }

  /**
   * 指定したバッチジョブの情報を返します。
   * @return JobState
   */
  public static BatchDef jobState() {
    return new BatchDef() {
      private static final long serialVersionUID = 3779200952375580637L;
      public String getBatchId() {
        return "jobstate";
      }
      public String getClassName() {
        return "jp.co.ixdenix.swak.batch.command.JobState";
      }
      public String getMethodName() {
        return null;
      }
      public String getParamBeanClass() {
        // Taken from the class object so the name stays in step with JobStateParam, the bean the
        // client's jobState fills with the target job ID before sending.
        return JobStateParam.class.getName();
      }
      public boolean isMultiplex() {
        return false;
      }

      public String getDefaultParamBeanClass() {
        return null;
      }
    };
  }

  /**
   * すべてのバッチジョブを停止します。
   *
   * @return Abort
   */
  public static BatchDef abort() {
    return new BatchDef() {
      private static final long serialVersionUID = 7707494328870677097L;
      public String getBatchId() {
        return "abort";
      }
      public String getClassName() {
        return "jp.co.ixdenix.swak.batch.command.Abort";
      }
      public String getMethodName() {
        return null;
      }
      public String getParamBeanClass() {
        return AbortParam.class.getName();
      }
      public boolean isMultiplex() {
        return false;
      }

      public String getDefaultParamBeanClass() {
        return null;
      }
    };
  }

  /**
   * 指定したバッチジョブを停止します。
   *
   * @return Interrupt
   */
  public static BatchDef interrupt() {
    return new BatchDef() {
      private static final long serialVersionUID = -5423786348816195660L;
      public String getBatchId() {
        return "interrupt";
      }
      public String getClassName() {
        return "jp.co.ixdenix.swak.batch.command.Interrupt";
      }
      public String getMethodName() {
        return null;
      }
      public String getParamBeanClass() {
        return InterruptParam.class.getName();
      }
      public boolean isMultiplex() {
        return false;
      }

      public String getDefaultParamBeanClass() {
        return null;
      }
    };
  }
}

package br.com.privorio.taxi.drivermachine.util.dinamica;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import br.com.privorio.taxi.drivermachine.R;
import br.com.privorio.taxi.drivermachine.gps.GPSDataObj;
import br.com.privorio.taxi.drivermachine.obj.json.AreaDinamicaVerticesObj;
import br.com.privorio.taxi.drivermachine.obj.json.AreasDinamicasObj;
import br.com.privorio.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.privorio.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.privorio.taxi.drivermachine.servico.BuscarAreaDinamicaVerticesService;
import br.com.privorio.taxi.drivermachine.servico.BuscarAreasDinamicasService;
import br.com.privorio.taxi.drivermachine.util.CrashUtil;
import br.com.privorio.taxi.drivermachine.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that polls the backend for the active dynamic areas around the driver's position. It
 * fetches missing polygon vertices one tag at a time through a queue and keeps dentroArea, which
 * is true when the last position lies inside any active polygon.
 */
public class AreasDinamicasManager
{
    private static AreasDinamicasManager instance;

    private BuscarAreasDinamicasService serviceConsultarAreas;
    private BuscarAreaDinamicaVerticesService serviceBuscarVertices;

    private TaxiSetupObj taxiSetupObj;
    private FcmConfigObj confObj;

    private GPSDataObj gpsData;

    private Context ctx;
    private Handler handler;

    private IAreaDinamicaCallback areaCallback;
    private IDentroAreaDinamicaCallback dentroAreaCallback;

    private boolean showProgress = false;

    private boolean dentroArea = false;

    private List<String> tagsAreasAtivas = new ArrayList<>();
    private final List<String> tagsAreasDesenhadas = new ArrayList<>();
    private List<String> filaAreasParaBuscar = new ArrayList<>();

    private final HashMap<String, Double> fatoresAreasParaBuscar = new HashMap<>();

    public static final int QNT_MAXIMA_ERROS_CONSECUTIVOS = 3; //Padrão

    private int qntMaximaErrosConsecutivos = QNT_MAXIMA_ERROS_CONSECUTIVOS;
    private int qntTentativasEnvioErro = 0; //Erro no dispositivo
    private int qntRespostasBackendErro = 0; //Erro no backend

    private boolean limiteErroAtingido = false;

    private static final int TEMPO_POLLING_DEFAULT = 60000;

    private static final int TEMPO_POLLING_ERRO_DISPOSITIVO = 15000;
    private static final int TEMPO_POLLING_ERRO_BACKEND = TEMPO_POLLING_DEFAULT;

    private boolean aguardandoTempoPolling = false;
    private boolean buscandoVertices = false;

    private AreasDinamicasManager(Context context)
    {
        // Keeps the application context so the singleton does not hold on to the Activity or
        // Service that created it.
        this.ctx = context.getApplicationContext();
        this.handler = new Handler();
        this.taxiSetupObj = TaxiSetupObj.carregar(context);
        this.confObj = FcmConfigObj.carregar(context);
    }

    public static AreasDinamicasManager getInstance(Context context)
    {
        if(instance == null)
            instance = new AreasDinamicasManager(context);

        // limparDados sets handler to null, so the next getInstance creates a new one before
        // polling resumes.
        if(instance.handler == null)
            instance.handler = new Handler();

        return instance;
    }

    public void setPosition(GPSDataObj dadosLocalizacao)
    {
        // instance is this object once it is created, so this sets this.gpsData.
        instance.gpsData = dadosLocalizacao;
    }

    public void buscarAreas(int qntMaximaErrosConsecutivos, boolean showProgress, IAreaDinamicaCallback areaDinamicaCallback)
    {
        setAreaCallback(areaDinamicaCallback);

        this.qntMaximaErrosConsecutivos = qntMaximaErrosConsecutivos;

        setShowProgress(showProgress);
        buscarAreas();
    }

    public void verificarCondutorDentroArea(boolean usarInformacoesAtuais, boolean showProgress, IDentroAreaDinamicaCallback dentroAreaCallback)
    {
        if (usarInformacoesAtuais)
        {
            dentroAreaCallback.onDentroArea(dentroArea);
            return;
        }

        // The wrapper clears itself after the first call, so the caller gets only the first result
        // of this check. Later polls do not call it again.
        setDentroAreaCallback((taxistaDentroArea) -> { //Limpamos o callback para não invocarmos o onDentroArea em outro momento
            dentroAreaCallback.onDentroArea(taxistaDentroArea);
            setDentroAreaCallback(null);
        });

        setShowProgress(showProgress);
        // With a limit of 1, the first device or backend failure reaches limiteErroAtingido and
        // reports onError to the area callback, if one is set.
        this.qntMaximaErrosConsecutivos = 1; //Máximo de erros no servidor para informar o custodiante é 1

        buscarAreas();
    }

    private void setAreaCallback(IAreaDinamicaCallback areaCallback)
    {
        this.areaCallback = areaCallback;
    }

    public void setDentroAreaCallback(IDentroAreaDinamicaCallback dentroAreaCallback)
    {
        this.dentroAreaCallback = dentroAreaCallback;
    }

    private void setShowProgress(boolean showProgress) { this.showProgress = showProgress; }

    /**
     * Starts one polling cycle. A missing context, an invalid position or the error limit answers
     * "outside" at once. Work already in progress answers with the last known dentroArea without
     * starting a duplicate cycle.
     */
    private void buscarAreas()
    {
        if(instance == null || ctx == null || deveDesativarPolling() || Util.invalidPosition(instance.gpsData))
        {
            dentroArea = false;

            if(dentroAreaCallback != null) //Verificando se o callback é nulo pois aqui pode ser aguardado sua inicialização
                dentroAreaCallback.onDentroArea(false);

            return;
        }

        //Não podemos chamar checarAreasInativas nessas condições pois podem retornar do servidor info de áreas desconhecidas e isso pode afetar a verificação de áreas inativas
        if(buscandoVertices || aguardandoTempoPolling) //Evitar polling duplicado
        {
            if(dentroAreaCallback != null) //Verificando se o callback é nulo pois aqui pode ser aguardado sua inicialização
                dentroAreaCallback.onDentroArea(dentroArea);

            return;
        }

        // Reset before each cycle. Only a polygon that contains the current position sets it back
        // to true.
        dentroArea = false;

        // Tags left in the queue from an earlier response are fetched first, and that chain
        // schedules the next poll.
        if(getFilaAreasParaBuscar().size() > 0)
        {
            iniciarBuscaPorVertices();
            return;
        }

        boolean enviou = buscarInformacoesAreas();

        // qntTentativasEnvioErro counts only consecutive send failures, so one successful send
        // resets it.
        if(enviou)
            this.qntTentativasEnvioErro = 0;
        else
        {
            //Não conseguiu enviar o request. Algum erro pode ter ocorrido no dispositivo.
            //Como o backend não foi acionado, não podemos utilizar os tempos de polling informados como resposta na requisição
            contarTentativaEnvioErro();

            // Blocks buscarAreas from starting another cycle until this retry runs.
            this.aguardandoTempoPolling = true;

            //Agendar nova tentativa
            if(handler != null)
                handler.postDelayed(() ->
                {
                    this.aguardandoTempoPolling = false;

                    if(instance == null || ctx == null)
                        return;

                    if(deveDesativarPolling())
                        return;

                    buscarAreas();
                }, TEMPO_POLLING_ERRO_DISPOSITIVO);
        }
    }

    /**
     * Sends one area request. It returns false without a request when the position is invalid, or
     * when enviar fails. A new service and callback are created for every request.
     */
    private boolean buscarInformacoesAreas()
    {
        if(Util.invalidPosition(instance.gpsData))
            return false;

        serviceConsultarAreas = new BuscarAreasDinamicasService(ctx, (erroServidor, resposta) ->
        {
            // Any area that contains the position sets this back to true further down.
            dentroArea = false;

            if(instance == null || ctx == null || Util.invalidPosition(instance.gpsData))
                return;

            // Stays 0 when the response fails. buscarInformacoesAreasNovamente then falls back to
            // TEMPO_POLLING_DEFAULT.
            int tempoPolling = 0;
            boolean houveFalhaBackend = true;

            if(resposta != null)
            {
                AreasDinamicasObj areasObj = (AreasDinamicasObj) resposta;

                if(areasObj.isSuccess())
                {
                    AreasDinamicasObj.AreasDinamicasJson json = areasObj.getResponse();

                    // The backend sends seconds. For example, 30 becomes 30000 ms.
                    tempoPolling = (json.getTempoPolling() * 1000);

                    // Replaced on every successful response, so checarAreasInativas compares only
                    // against this response.
                    tagsAreasAtivas = new ArrayList<>();

                    if(json.getAreasAtivas() == null || json.getAreasAtivas().length == 0)
                    {
                        checarAreasInativas(); //Precisamos invocar para verificar se alguma área já desenhada ficou inativa
                    }
                    else
                    {
                        for(int i = 0; i < json.getAreasAtivas().length; i++)
                        {
                            String tagArea = json.getAreasAtivas()[i].getTag();

                            tagsAreasAtivas.add(tagArea); //Identificando a área ativa

                            if(tagsAreasDesenhadas.contains(tagArea)) //Verificando se a área já está desenhada no mapa
                            {
                                if(areaCallback != null)
                                    areaCallback.onAtualizarArea(tagArea, json.getAreasAtivas()[i].getFatorDinamica());

                                AreasDinamicasUtil.salvarDataAreaAtiva(ctx, tagArea); //Caso tenha expirado para limpar, vamos atualizar a data e evitar que isso aconteça

                                //Verificando se a nova posição está dentro do polígono atual
                                double[][] vertices = AreasDinamicasUtil.carregarVerticesAreaDinamica(ctx, tagArea);
                                double[] coordenadas = {gpsData.getLatitude(), gpsData.getLongitude()};

                                if(Util.taxistaNaArea(vertices, coordenadas))
                                {
                                    dentroArea = true;

                                    if(dentroAreaCallback != null)
                                        dentroAreaCallback.onDentroArea(true);
                                }
                            }
                            else //Desenhar a área
                            {
                                double[][] vertices = AreasDinamicasUtil.carregarVerticesAreaDinamica(ctx, tagArea);

                                //Se não tivermos esses dados salvos no cache, vamos ter que realizar uma nova requisição para o backend
                                if(vertices == null || vertices.length < 3)
                                {
                                    if(!filaAreasParaBuscar.contains(tagArea))
                                    {
                                        filaAreasParaBuscar.add(tagArea); //Adicionando a área na fila para ter seus vértices buscados
                                        // Map.putIfAbsent exists on Android only from API 24 (N).
                                        // Older versions use the equivalent containsKey/put. Both
                                        // keep the first factor stored for a tag.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                            fatoresAreasParaBuscar.putIfAbsent(tagArea, json.getAreasAtivas()[i].getFatorDinamica()); //Armazenando o fator desse área
                                        else if (!fatoresAreasParaBuscar.containsKey(tagArea))
                                            fatoresAreasParaBuscar.put(tagArea, json.getAreasAtivas()[i].getFatorDinamica()); //Armazenando o fator desse área
                                    }
                                }
                                else
                                {
                                    if(areaCallback != null)
                                        areaCallback.onDesenharArea(tagArea, vertices, json.getAreasAtivas()[i].getFatorDinamica()); //Desenhando a área no mapa

                                    AreasDinamicasUtil.salvarDataAreaAtiva(ctx, tagArea); //Marcando o momento que a área ficou ativa

                                    //Verificando se a nova posição está dentro do polígono atual
                                    double[] coordenadas = {gpsData.getLatitude(), gpsData.getLongitude()};

                                    if(Util.taxistaNaArea(vertices, coordenadas))
                                    {
                                        dentroArea = true;

                                        if(dentroAreaCallback != null)
                                            dentroAreaCallback.onDentroArea(true);
                                    }
                                }
                            }
                        }

                        //Se a lista não for zerada, convém iniciar uma busca pelos vértices de cada polígono
                        if(filaAreasParaBuscar.size() > 0)
                            iniciarBuscaPorVertices();
                        else
                            checarAreasInativas(); //Somente será invocado quando se tem conhecimento de todas as áreas ativas
                    }

                    if(!dentroArea && filaAreasParaBuscar.size() == 0 && dentroAreaCallback != null) //Fora de todas as áreas ativas
                        dentroAreaCallback.onDentroArea(false);

                    houveFalhaBackend = false;
                }
            }

            //Mesmo que o status do request seja de sucesso, temos que revisar se o backend enviou um json de erro
            if(houveFalhaBackend)
            {
                contarRespostasBackendErro();

                if(!Util.ehVazio(erroServidor))
                    CrashUtil.logException(new Exception("Erro ao receber áreas dinâmicas ativas: " + erroServidor));
                else
                    CrashUtil.logException(new Exception("Erro ao receber áreas dinâmicas ativas: resposta nula"));
            }
            else
                qntRespostasBackendErro = 0; //Zerando a contagem se o backend não informou erro

            //Quem vai definir se o polling deverá continuar é o backend
            buscarInformacoesAreasNovamente(houveFalhaBackend, tempoPolling);
        });

        AreasDinamicasObj areasObj = new AreasDinamicasObj();
        areasObj.setTaxista_id(taxiSetupObj.getTaxistaID());
        areasObj.setUser_id(confObj.getToken());
        areasObj.setLatitude(gpsData.getLatitude());
        areasObj.setLongitude(gpsData.getLongitude());

        serviceConsultarAreas.setShowProgress(showProgress);

        return serviceConsultarAreas.enviar(areasObj);
    }

    /**
     * Requests the vertices of one queued tag. The service and its callback are created once and
     * reused. The callback reads the tag from the response, not from tagArea.
     */
    public boolean buscarVerticesArea(String tagArea)
    {
        if(serviceBuscarVertices == null)
        {
            serviceBuscarVertices = new BuscarAreaDinamicaVerticesService(ctx, (erroServidor, resposta) ->
            {
                boolean houveFalhaBackend = true;

                if(resposta != null)
                {
                    AreaDinamicaVerticesObj areaObj = (AreaDinamicaVerticesObj) resposta;

                    if(areaObj.isSuccess())
                    {
                        AreaDinamicaVerticesObj.AreaDinamicaVerticesJson json = areaObj.getResponse();

                        AreasDinamicasUtil.salvarVerticesAreaDinamica(ctx, json.getTag(), json.getVertices()); //Armazenando os vértices no cache

                        String tag = json.getTag();

                        // Removing the factor here means a later response for the same tag stores
                        // a new one.
                        Double fator = fatoresAreasParaBuscar.remove(tag); //Buscando o fator dessa área

                        //Verificando se a nova posição está dentro do polígono atual
                        double[][] vertices = AreasDinamicasUtil.carregarVerticesAreaDinamica(ctx, tag);

                        if(!Util.invalidPosition(gpsData))
                        {
                            double[] coordenadas = {gpsData.getLatitude(), gpsData.getLongitude()};

                            if(Util.taxistaNaArea(vertices, coordenadas))
                            {
                                dentroArea = true;

                                if(dentroAreaCallback != null)
                                    dentroAreaCallback.onDentroArea(true);
                            }
                        }
                        else
                        {
                            dentroArea = false;

                            if(dentroAreaCallback != null)
                                dentroAreaCallback.onDentroArea(false);
                        }

                        if(areaCallback != null)
                            areaCallback.onDesenharArea(tag, json.getVertices(), fator != null ? fator: 1); //Desenhando a área no mapa, com fator 1 se não houver um armazenado

                        // Removes the finished tag from the head of the queue and then starts the
                        // next tag. When the queue is empty, iniciarBuscaPorVertices schedules the
                        // next poll.
                        filaAreasParaBuscar.remove(tag); //Removendo a área da fila de busca
                        iniciarBuscaPorVertices(); //Verificando se há mais áreas para ter os vértices buscados

                        houveFalhaBackend = false;

                        qntRespostasBackendErro = 0; //Zerando a contagem se o backend não informou erro
                    }
                }

                if(houveFalhaBackend)
                {
                    if(!Util.ehVazio(erroServidor))
                        CrashUtil.logException(new Exception("Erro ao receber vértices de uma área: " + erroServidor));
                    else
                        CrashUtil.logException(new Exception("Erro ao receber vértices de uma área: resposta nula"));

                    // After a backend failure the rest of the queue is dropped. The next area
                    // response queues again any tags that still lack vertices.
                    limparFilaAreasParaBuscar();//Instabilidade no backend

                    if(instance == null || ctx == null)
                        return;

                    contarRespostasBackendErro();

                    if(handler != null)
                        handler.postDelayed(() ->
                        {
                            if(instance == null || ctx == null)
                                return;

                            // buscandoVertices stays true until this delayed retry, which also
                            // blocks buscarAreas and buscarInformacoesAreasNovamente from
                            // scheduling a second poll.
                            this.buscandoVertices = false;
                            buscarAreas();
                        }, TEMPO_POLLING_ERRO_BACKEND);
                }
            });
        }

        AreaDinamicaVerticesObj areaObj = new AreaDinamicaVerticesObj();
        areaObj.setTaxista_id(taxiSetupObj.getTaxistaID());
        areaObj.setUser_id(confObj.getToken());
        areaObj.setTag(tagArea);

        serviceBuscarVertices.setShowProgress(showProgress);

        boolean enviou = serviceBuscarVertices.enviar(areaObj);

        if(!enviou)
        {
            limparFilaAreasParaBuscar(); //Descartando a fila de busca de vértices
            contarTentativaEnvioErro();

            //Não conseguiu enviar o request. Algum erro pode ter ocorrido no dispositivo.
            //Como o backend não foi acionado, não podemos utilizar os tempos de polling informados como resposta na requisição
            if(handler != null)
                handler.postDelayed(() ->
                {
                    if(instance == null || ctx == null)
                        return;

                    this.buscandoVertices = false;
                    buscarAreas();
                }, TEMPO_POLLING_ERRO_DISPOSITIVO);
        }
        else
            this.qntTentativasEnvioErro = 0;

        return enviou;
    }

    /**
     * Processes the queue head after a 100 ms delay. buscandoVertices stays true while the chain
     * runs. An empty queue ends the chain: it schedules a poll after TEMPO_POLLING_DEFAULT and
     * then checks for inactive areas.
     */
    private void iniciarBuscaPorVertices()
    {
        if(instance == null || ctx == null)
            return;

        if(getFilaAreasParaBuscar().size() == 0)
        {
            buscandoVertices = false;

            //Como não é iniciado o envio de vertices não dispara a chamada do serviço de áreas dinâmicas,
            //temos que agendar a próxima execução
            this.aguardandoTempoPolling = true;

            if(handler != null)
                handler.postDelayed(() ->
                {
                    this.aguardandoTempoPolling = false;

                    if(instance == null || ctx == null)
                        return;

                    if(deveDesativarPolling())
                        return;

                    buscarAreas();
                }, TEMPO_POLLING_DEFAULT);

            checarAreasInativas(); //Somente será invocado quando se tem conhecimento de todas as áreas ativas

            if(!dentroArea && dentroAreaCallback != null) //Fora de todas as áreas ativas
                dentroAreaCallback.onDentroArea(false);

            return;
        }

        this.buscandoVertices = true;

        if(handler != null)
            handler.postDelayed(() ->
            {
                if(instance == null || ctx == null)
                    return;

                if(deveDesativarPolling())
                {
                    buscandoVertices = false;
                    return;
                }

                // The queue may have been cleared during the 100 ms delay.
                if(getFilaAreasParaBuscar().size() == 0)
                {
                    buscandoVertices = false;
                    return;
                }

                buscarVerticesArea(getFilaAreasParaBuscar().get(0));
            }, 100);
    }

    /**
     * Does nothing while vertices are being fetched, because the vertex chain schedules its own
     * next poll. Scheduling here as well would run two polling loops.
     */
    private void buscarInformacoesAreasNovamente(boolean houveFalhaBackend, int tempoPolling)
    {
        //Vemos se já não está buscando vértices, pois como é possível visualizar vários polígonos, convém realizar o polling novamente
        //apenas quando tiver concluída a busca dos vertices referente aos polígonos.
        if(!buscandoVertices)
        {
            this.aguardandoTempoPolling = true;

            if(handler != null)
                handler.postDelayed(() ->
                {
                    this.aguardandoTempoPolling = false;

                    if(instance == null || ctx == null)
                        return;

                    if(deveDesativarPolling())
                        return;

                    buscarAreas();
                }, tempoPolling <= 1000 ? TEMPO_POLLING_DEFAULT : tempoPolling); //Tempo padrão caso o backend não informe um tempo válido
        }
    }

    /**
     * Once limiteErroAtingido is true, polling stays off until limparDados resets it.
     */
    private boolean deveDesativarPolling()
    {
        return instance == null || ctx == null || Util.invalidPosition(gpsData) || this.limiteErroAtingido;
    }

    /**
     * Counts consecutive device-side send failures. Reaching qntMaximaErrosConsecutivos sets
     * limiteErroAtingido and reports onError once, because later calls return early.
     */
    private void contarTentativaEnvioErro()
    {
        //Caso já tenha atingido o limite de tentativas consecutivas para
        //fazer o request no backend, não podemos mais contabilizar.
        if(this.limiteErroAtingido)
            return;

        this.qntTentativasEnvioErro++;

        if(qntTentativasEnvioErro >= this.qntMaximaErrosConsecutivos)
        {
            limiteErroAtingido = true;
            //Alguma falha que ocorreu ao criar o request
            if(instance != null && ctx != null && areaCallback != null)
            {
                areaCallback.onError(R.string.erroObterAreasDinamicas);
            }
        }
    }

    /**
     * Counts consecutive failed backend responses, with the same limit and single onError as
     * contarTentativaEnvioErro.
     */
    private void contarRespostasBackendErro()
    {
        //Caso já tenha atingido o limite de tentativas consecutivas para
        //fazer o request no backend, não podemos mais contabilizar.
        if(this.limiteErroAtingido)
            return;

        this.qntRespostasBackendErro++;

        if(qntRespostasBackendErro >= this.qntMaximaErrosConsecutivos)
        {
            limiteErroAtingido = true;
            if(instance != null && ctx != null && areaCallback != null)
            {
                areaCallback.onError(R.string.erroObterAreasDinamicas);
            }
        }
    }

    private void checarAreasInativas()
    {
        // Iterates over a copy so onRemoverArea can change tagsAreasDesenhadas while the loop
        // runs. This class only reads and clears that list. Callers fill it through
        // getTagsAreasDesenhadas.
        List<String> copiaAreas = new ArrayList<>(getTagsAreasDesenhadas());

        for(int i = 0; i < copiaAreas.size(); i++)
        {
            String tag = copiaAreas.get(i);

            //Marcando a área desenha no mapa para remoção caso não esteja ativa
            if(!getTagsAreasAtivas().contains(tag))
                areaCallback.onRemoverArea(tag);
        }
    }

    public List<String> getTagsAreasAtivas()
    {
        return tagsAreasAtivas;
    }

    public List<String> getTagsAreasDesenhadas()
    {
        return tagsAreasDesenhadas;
    }

    public List<String> getFilaAreasParaBuscar()
    {
        return filaAreasParaBuscar;
    }

    public void limparFilaAreasParaBuscar()
    {
        // Replaces the list instead of clearing it, so a reference taken earlier from
        // getFilaAreasParaBuscar keeps its old contents.
        filaAreasParaBuscar = new ArrayList<>();
        fatoresAreasParaBuscar.clear(); //Os fatores da fila descartada ficariam antigos para as próximas respostas
    }

    public void limparDados()
    {
        // Cancels every scheduled retry and poll, so nothing posted earlier runs after a reset.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);

        handler = null;

        // With no position, deveDesativarPolling stays true until setPosition is called again.
        gpsData = null;

        this.qntTentativasEnvioErro = 0;
        this.qntRespostasBackendErro = 0;

        this.limiteErroAtingido = false;

        this.aguardandoTempoPolling = false;
        this.buscandoVertices = false;

        showProgress = false;

        this.tagsAreasAtivas.clear();
        this.tagsAreasDesenhadas.clear();
        this.filaAreasParaBuscar.clear();
        this.fatoresAreasParaBuscar.clear();
    }
}
